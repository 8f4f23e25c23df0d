/*
 * Snapshot of the logged-in user and current role, filled through setters and handed to the page;
 * nothing in this class reads the fields back, so they leave only through reflection such as a
 * serializer. Every value is a string, vip, level, offline time and time difference included,
 * except the list of third-party accounts, which is the one field copied rather than stored by
 * reference.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

import com.tortatix.pwrdsdk_lib.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 返回给 js 的用户及角色信息
 */
public class JsUserInfo {
    private String uid;
    private String token;
    private String loginType;
    private List<UserInfo.ThirdUser> thirdUsers;
    private String roleId;
    private String serverId;
    private String vip;
    private String level;
    private String offlineTime;
    private String extraJSONInfo;
    private String appId;
    private String timediff;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Keeps an unmodifiable copy of the list, so later changes to the session's list do not show
     * here.
     */
    public void setThirdUsersImmutable(List<UserInfo.ThirdUser> thirdUsers) {
        // Collections.unmodifiableList wraps the new ArrayList, so add or remove on the stored
        // list throws UnsupportedOperationException; a null argument stores null, not an empty
        // list.
        this.thirdUsers = thirdUsers == null ? null : Collections.unmodifiableList(new ArrayList<>(thirdUsers));
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public void setExtraJSONInfo(String extraJSONInfo) {
        this.extraJSONInfo = extraJSONInfo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimediff(String timediff) {
        this.timediff = timediff;
    }
}
