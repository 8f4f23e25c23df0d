/*
 * Holder for one product's details sent back to the page, with setters and no getters, so no Java
 * code reads the fields back and they leave only through reflection such as a JSON serializer;
 * prices stay strings, and symbolPrice is separate from price and currency.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 返回给 js 的商品信息
 */
public class JsProduct {
    private String productId;
    private String price;
    private String currency;
    private String symbolPrice;
    private String title;
    private String desc;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
