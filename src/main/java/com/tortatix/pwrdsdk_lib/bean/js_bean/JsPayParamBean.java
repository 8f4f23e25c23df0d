/*
 * Read-only holder for a payment request from an activity page, with its order and role
 * identifiers, the address to show after success and a free-form extra string; any field the page
 * leaves out stays null.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 支付参数
 */
public class JsPayParamBean {
    private String productId;
    private String orderId;
    private String roleId;
    private String serviceId;
    private String paySuccessUrl;
    private String extraInfo;

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getPaySuccessUrl() {
        return paySuccessUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
