/*
 * Holds one store product, filled through its setters and read back through its getters when a
 * product query is answered. price stays text, so the amounts of both stores fit one field without
 * conversion. A reader needs currency to make sense of price and symbolPrice to show it.
 */
package com.tortatix.gateway.gwsdk_library.bean;

/**
 * A store product. price is the store's amount as text (micros for Google, whole won for ONE
 * store); symbolPrice is the formatted price.
 */
public class Product {
    private String productId;
    private String price;
    private String currency;
    private String title;
    private String desc;
    private String symbolPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSymbolPrice() {
        return symbolPrice;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    /**
     * Every field appears, null ones as the word null, so the output suits log lines rather than
     * parsing.
     */
    @Override
    public String toString() {
        return "Product{productId='" + productId + "', price='" + price + "', currency='" + currency
                + "', title='" + title + "', desc='" + desc + "', symbolPrice='" + symbolPrice + "'}";
    }
}
