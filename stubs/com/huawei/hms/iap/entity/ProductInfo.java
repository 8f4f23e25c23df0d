// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity.ProductInfo): one product with its price.
package com.huawei.hms.iap.entity;

/**
 * Has no price type, unlike HMS's ProductInfo, which offers getPriceType.
 */
public class ProductInfo {
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final String currency;
    private final long microsPrice;
    private final String price;

    public ProductInfo(String productId, String productName, String productDesc, String currency, long microsPrice,
                       String price) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.currency = currency;
        this.microsPrice = microsPrice;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCurrency() {
        return currency;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getPrice() {
        return price;
    }
}
