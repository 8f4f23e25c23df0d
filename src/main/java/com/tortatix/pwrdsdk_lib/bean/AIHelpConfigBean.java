/*
 * Holds four string settings exposed only through getters; any value never filled in reads as
 * null, and showVip is text rather than a boolean, so callers compare its string.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * ai客服配置
 */
public class AIHelpConfigBean {
    private String appId;
    private String appSecret;
    private String domain;
    private String showVip;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDomain() {
        return domain;
    }

    public String getShowVip() {
        return showVip;
    }
}
