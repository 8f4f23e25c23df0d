// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity.InAppPurchaseData): reads a purchase-data JSON string.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only product id, purchase token and purchase state are read here; HMS's InAppPurchaseData
 * exposes many more fields, such as order id and purchase time.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        this.json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }
}
