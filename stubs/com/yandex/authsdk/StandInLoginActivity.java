// Stand-in for the Yandex Login SDK's own login screen. It shows nothing and finishes at once: RESULT_OK with a
// token (valid one year) computed from the client id and the app's package, or RESULT_CANCELED when the intent
// asks for a cancel (YandexAuthSdk.cancelNext).
package com.yandex.authsdk;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


public class StandInLoginActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "ya.client_id";
    static final String EXTRA_SCOPES = "ya.scopes";
    static final String EXTRA_CANCEL = "ya.cancel";
    static final String EXTRA_ERROR = "ya.error";
    static final String EXTRA_TOKEN = "ya.token";
    static final String EXTRA_EXPIRES_IN = "ya.expires_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getBooleanExtra(EXTRA_CANCEL, false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String clientId = request.getStringExtra(EXTRA_CLIENT_ID);
        Intent answer = new Intent();
        if (clientId == null || clientId.isEmpty()) {
            answer.putExtra(EXTRA_ERROR, "invalid_client");
        } else {
            answer.putExtra(EXTRA_TOKEN, hex(sha256("token|" + clientId + "|" + getPackageName())));
            answer.putExtra(EXTRA_EXPIRES_IN, 365L * 24 * 60 * 60);
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
