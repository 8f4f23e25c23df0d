/*
 * Read-only holder for the fields of an app payment request as a page passes them, all kept as
 * strings, timestamp included; a field the page leaves out comes back null from its getter.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 微信支付参数
 */
public class JsWXPayParam {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageName;
    private String nonceStr;
    private String timestamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
