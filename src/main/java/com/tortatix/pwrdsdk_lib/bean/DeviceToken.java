/*
 * Built field by field through setters, with no getters or checks; TokenList.Token.toDeviceToken
 * is the shown code that fills all eight fields, turning its int uid into a decimal string.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 本设备登录过的账号，交给游戏的 token 信息
 */
public class DeviceToken {
    private String uid;
    private String token;
    private long lastLoginTime;
    private int loginCount;
    private String username;
    private String avatar;
    /**
     * "ge" 游客 或 "third" 第三方
     */
    private String type;
    /**
     * In that mapping it is empty for a "ge" record, and for "third" it holds the name from
     * ConvertUtil.getThirdTypeName.
     */
    private String thirdType;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }
}
