// Stand-in for the Huawei HMS Account sign-in screen: shows nothing, signs in with the account computed from
// the request and returns it for HuaweiIdAuthManager.parseAuthResultFromIntent.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.os.Bundle;

public class HuaweiIdSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, HuaweiIdAuthManager.signIn(getIntent()));
        finish();
    }
}
