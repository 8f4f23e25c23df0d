/*
 * Holds WeChat's error reply; the login flow parses a failed body into it and uses toString as the
 * failure message.
 */
package com.tortatix.pwrdsdk_login.wechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WXErrorMsg {
    @SerializedName("errcode")
    @Expose
    private int errCode;
    @SerializedName("errmsg")
    @Expose
    private String errMsg;

    @Override
    public String toString() {
        return "WXErrorMeg{" +
                "errcode=" + errCode +
                ", errmsg='" + errMsg + '\'' +
                '}';
    }
}
