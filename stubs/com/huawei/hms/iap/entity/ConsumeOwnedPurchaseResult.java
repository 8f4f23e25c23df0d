// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult): a finished consume.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
