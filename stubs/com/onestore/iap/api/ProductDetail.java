// Stand-in for the ONE store IAP SDK v17 (com.onestore.iap.api.ProductDetail), only the members the
// gateway calls. Every value is computed from the product id.
package com.onestore.iap.api;

public class ProductDetail {
    private final String productId;
    private final String type;

    ProductDetail(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    /** Whole won, 1,000 to 49,900, fixed for each id. */
    public String getPrice() {
        return String.valueOf(1000 + 100 * ((productId.hashCode() & 0x7fffffff) % 490));
    }

    public String getTitle() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + productId + ", type=" + type + ", price=" + getPrice() + "}";
    }
}
