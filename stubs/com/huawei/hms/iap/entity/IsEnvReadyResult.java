// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity.IsEnvReadyResult): the store can be used.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
