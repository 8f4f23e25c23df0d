// Stand-in for the Huawei HMS IAP checkout screen: shows nothing, settles the checkout (user cancel unless
// Iap.paidForTests) and returns the result Intent that IapClient.parsePurchaseResultInfoFromIntent reads.
package com.huawei.hms.iap;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class IapCheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PurchaseResultInfo info = IapClient.checkout(getIntent());
        setResult(info.getReturnCode() == 0 ? RESULT_OK : RESULT_CANCELED, IapClient.resultIntent(info));
        finish();
    }
}
