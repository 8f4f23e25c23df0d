/*
 * Mutable holder of third-party account details: type name, id, auth token, username, email,
 * avatar and a Google id, each with a plain getter and setter and no checks.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 第三方平台授权得到的账号信息
 */
public class ThirdInfo {
    /**
     * 登录渠道名
     */
    private String thirdType;
    private String thirdId;
    /**
     * There is no toString override, so printing the object shows only its class name and hash,
     * not this token.
     */
    private String thirdAuthToken;
    private String thirdUsername;
    private String thirdEmail;
    private String thirdAvatar;
    /**
     * Set apart from thirdId; the two are independent and nothing here keeps them in sync.
     */
    private String googleId;

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdAuthToken() {
        return thirdAuthToken;
    }

    public void setThirdAuthToken(String thirdAuthToken) {
        this.thirdAuthToken = thirdAuthToken;
    }

    public String getThirdUsername() {
        return thirdUsername;
    }

    public void setThirdUsername(String thirdUsername) {
        this.thirdUsername = thirdUsername;
    }

    public String getThirdEmail() {
        return thirdEmail;
    }

    public void setThirdEmail(String thirdEmail) {
        this.thirdEmail = thirdEmail;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public void setThirdAvatar(String thirdAvatar) {
        this.thirdAvatar = thirdAvatar;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }
}
