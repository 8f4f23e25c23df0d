// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.Iap): hands out the stand-in store client.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    /** Unpaid by default: every checkout ends as a user cancel. Only tests set this to make checkouts pay. */
    public static volatile boolean paidForTests = false;

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
