/*
 * Role description created only through its Builder: any of six values are set in any order, then
 * build copies them into a new RoleInfo that has getters but no setters. Fields never set stay
 * null. The params map is passed by reference, so later changes to it show through getParams.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.Map;

/**
 * 游戏传入的角色信息
 */
public class RoleInfo {
    private String roleId;
    private String serverId;
    private String level;
    private String vip;
    private String offlineTime;
    private Map<String, String> params;

    /**
     * Private, so Builder.build is the only way to create one; each build makes a new object from
     * the builder's current values, so one builder can produce several.
     */
    private RoleInfo(Builder builder) {
        roleId = builder.roleId;
        serverId = builder.serverId;
        level = builder.level;
        vip = builder.vip;
        offlineTime = builder.offlineTime;
        params = builder.params;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getLevel() {
        return level;
    }

    public String getVip() {
        return vip;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Each setter returns the builder for chaining, and a later call for the same value replaces
     * the earlier one.
     */
    public static class Builder {
        private String roleId;
        private String serverId;
        private String level;
        private String vip;
        private String offlineTime;
        private Map<String, String> params;

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setLevel(String level) {
            this.level = level;
            return this;
        }

        public Builder setVip(String vip) {
            this.vip = vip;
            return this;
        }

        public Builder setOfflineTime(String offlineTime) {
            this.offlineTime = offlineTime;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * No value is required or checked; build with nothing set gives a RoleInfo whose getters
         * all return null.
         */
        public RoleInfo build() {
            return new RoleInfo(this);
        }
    }
}
