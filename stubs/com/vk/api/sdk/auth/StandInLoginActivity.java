// Stand-in for the VK Android SDK's own authorization screen. It shows nothing and finishes at once: RESULT_OK
// with a user id and token computed from the VK app id and the app's package (and an email when the EMAIL scope
// was asked for), or RESULT_CANCELED when the intent asks for a cancel (VK.cancelNext).
package com.vk.api.sdk.auth;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class StandInLoginActivity extends Activity {
    public static final String EXTRA_APP_ID = "vk.app_id";
    public static final String EXTRA_SCOPES = "vk.scopes";
    public static final String EXTRA_CANCEL = "vk.cancel";
    public static final String EXTRA_USER_ID = "vk.user_id";
    public static final String EXTRA_TOKEN = "vk.token";
    public static final String EXTRA_EMAIL = "vk.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getBooleanExtra(EXTRA_CANCEL, false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String seed = request.getIntExtra(EXTRA_APP_ID, 0) + "|" + getPackageName();
        // A positive id below 10^9, the same for the same app id and package.
        int userId = (ByteBuffer.wrap(sha256("user|" + seed)).getInt() & 0x7fffffff) % 999999999 + 1;
        Intent answer = new Intent();
        answer.putExtra(EXTRA_USER_ID, userId);
        answer.putExtra(EXTRA_TOKEN, hex(sha256("token|" + seed + "|" + userId)));
        ArrayList<String> scopes = request.getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes != null && scopes.contains(VKScope.EMAIL.name())) {
            answer.putExtra(EXTRA_EMAIL, "id" + userId + "@example.com");
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
