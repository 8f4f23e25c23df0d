// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity.OwnedPurchasesReq): which owned purchases to list.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
