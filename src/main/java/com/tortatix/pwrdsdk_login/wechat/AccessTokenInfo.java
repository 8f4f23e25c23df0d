/*
 * Holds the JSON reply of the WeChat OAuth access_token call, which Gson maps through the
 * SerializedName keys. WeiXinLoginPlatform treats an empty access token as an error reply;
 * otherwise it passes the token and openid on to the user-info request.
 */
package com.tortatix.pwrdsdk_login.wechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the WeChat OAuth access_token request.
 */
public class AccessTokenInfo {
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("expires_in")
    @Expose
    private long expiresIn;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;
    @SerializedName("openid")
    @Expose
    private String openId;
    @SerializedName("scope")
    @Expose
    private String scope;

    /**
     * An empty or null value here is how the login flow tells an error body apart from a token
     * body.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "AccessTokenInfo{" +
                "access_token='" + accessToken + '\'' +
                ", expires_in=" + expiresIn +
                ", refresh_token='" + refreshToken + '\'' +
                ", openid='" + openId + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }

}
