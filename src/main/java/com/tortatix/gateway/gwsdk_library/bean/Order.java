package com.tortatix.gateway.gwsdk_library.bean;

/**
 * The purchase in progress: who pays, for which product, under which gateway order id.
 */
public class Order {
    private final String userId;
    private final String productId;
    private final String orderId;

    public Order(String userId, String productId, String orderId) {
        this.userId = userId;
        this.productId = productId;
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }
}
