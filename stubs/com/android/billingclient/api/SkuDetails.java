// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api), only the members the
// gateway calls. See BillingClient. Every value is computed from the product id.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
        // 0.99 to 49.99 USD, fixed for each id.
        long units = 1 + ((sku.hashCode() & 0x7fffffff) % 50);
        this.priceAmountMicros = units * 1_000_000L - 10_000L;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPrice() {
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "In-app product " + sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + getPrice() + "\"}";
    }
}
