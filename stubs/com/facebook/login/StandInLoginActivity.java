// Stand-in for the Facebook Android SDK's own login screen. It shows nothing and finishes at once. The app id
// comes from the manifest meta-data com.facebook.sdk.ApplicationId; without it the answer is an error. The user
// id and token are computed from the app id and the app's package; every asked permission is granted and the
// token lasts 60 days. RESULT_CANCELED when the intent asks for a cancel (LoginManager.cancelNext).
package com.facebook.login;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.math.BigInteger;

public class StandInLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getBooleanExtra(LoginManager.EXTRA_CANCEL, false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent answer = new Intent();
        String appId = readAppId();
        if (appId == null || appId.isEmpty()) {
            answer.putExtra(LoginManager.EXTRA_ERROR, "No Facebook app id in the manifest meta-data com.facebook.sdk.ApplicationId");
        } else {
            String seed = appId + "|" + getPackageName();
            // A 16-digit numeric user id, the same for the same app id and package.
            String userId = "1" + String.format("%015d", new BigInteger(1, sha256("user|" + seed)).mod(BigInteger.TEN.pow(15)));
            String[] permissions = request.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS);
            answer.putExtra(LoginManager.EXTRA_APP_ID, appId);
            answer.putExtra(LoginManager.EXTRA_USER_ID, userId);
            answer.putExtra(LoginManager.EXTRA_TOKEN, hex(sha256("token|" + seed + "|" + userId)));
            answer.putExtra(LoginManager.EXTRA_PERMISSIONS, permissions == null ? new String[0] : permissions);
            answer.putExtra(LoginManager.EXTRA_EXPIRES, System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private String readAppId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("com.facebook.sdk.ApplicationId");
            if (value instanceof Integer) {
                // A string reference that was kept as its resource id.
                return getResources().getString((Integer) value);
            }
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException | android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }
}
