/*
 * Holds a single gateway order id string behind one getter; null when never set.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 创建订单结果
 */
public class CreateOrderBean {
    private String gatewayOrderId;

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }
}
