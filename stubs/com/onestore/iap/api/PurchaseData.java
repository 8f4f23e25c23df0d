// Stand-in for the ONE store IAP SDK v17 (com.onestore.iap.api.PurchaseData), only the members the
// gateway calls. A purchase is read from its JSON, as the real one is.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private final JSONObject parsed;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.parsed = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return parsed.optString("productId");
    }

    public String getDeveloperPayload() {
        return parsed.optString("developerPayload");
    }

    String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData{" + purchaseData + "}";
    }
}
