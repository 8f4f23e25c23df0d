/*
 * Gson model of the JSON reply from the Huawei token endpoint, with each field bound to its
 * snake_case key. HwLoginPlatform reads only the access token, and toString prints all four fields
 * for logging.
 */
package com.tortatix.pwrdsdk_login.huawei;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class HwAccessToken {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("id_token")
    @Expose
    private String idToken;
    @SerializedName("scope")
    @Expose
    private String scope;
    @SerializedName("token_type")
    @Expose
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "HwAccessToken{" +
                "accessToken='" + accessToken + '\'' +
                ", idToken='" + idToken + '\'' +
                ", scope='" + scope + '\'' +
                ", tokenType='" + tokenType + '\'' +
                '}';
    }
}
