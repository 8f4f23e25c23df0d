/*
 * Mutable bag of eight string values about a role: ids, vip, level, offline time, extra JSON text,
 * ip and port, each with a plain getter and setter and no checks.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 当前游戏角色信息
 */
public class GameInfo {
    private String roleId;
    private String serverId;
    private String vip;
    private String level;
    private String offlineTime;
    /**
     * Kept as raw text; nothing here parses or validates it as JSON.
     */
    private String extraJSONInfo;
    private String ip;
    /**
     * The port is a String, so callers convert it before using it as a number; null when never
     * set.
     */
    private String port;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public String getExtraJSONInfo() {
        return extraJSONInfo;
    }

    public void setExtraJSONInfo(String extraJSONInfo) {
        this.extraJSONInfo = extraJSONInfo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
