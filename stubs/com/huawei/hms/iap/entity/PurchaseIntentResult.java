// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity.PurchaseIntentResult): the status whose resolution opens checkout.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
