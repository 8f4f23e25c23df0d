// Stand-in for Google Sign-In's own sign-in screen. It shows nothing and finishes at once: RESULT_OK with an
// account computed from the web client id and the app's package, or RESULT_CANCELED with status 12501 when the
// intent asks for a cancel (GoogleSignIn.cancelNext). The account has no photo.
package com.google.android.gms.auth.api.signin;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;

public class StandInLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        if (request.getBooleanExtra(GoogleSignIn.EXTRA_CANCEL, false)) {
            answer.putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignIn.STATUS_CANCELED);
            setResult(RESULT_CANCELED, answer);
            finish();
            return;
        }
        String clientId = request.getStringExtra(GoogleSignIn.EXTRA_CLIENT_ID);
        String seed = clientId + "|" + getPackageName();
        // A 21-digit numeric account id, the same for the same client id and package.
        String id = "1" + String.format("%020d", new BigInteger(1, sha256("id|" + seed)).mod(BigInteger.TEN.pow(20)));
        answer.putExtra(GoogleSignIn.EXTRA_STATUS, 0);
        if (request.getBooleanExtra(GoogleSignIn.EXTRA_WANT_ID, false)) {
            answer.putExtra(GoogleSignIn.EXTRA_ID, id);
        }
        if (clientId != null) {
            answer.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, hex(sha256("idtoken|" + seed + "|" + id)));
        }
        if (request.getBooleanExtra(GoogleSignIn.EXTRA_WANT_PROFILE, false)) {
            answer.putExtra(GoogleSignIn.EXTRA_NAME, "Google User " + id.substring(id.length() - 6));
        }
        if (request.getBooleanExtra(GoogleSignIn.EXTRA_WANT_EMAIL, false)) {
            answer.putExtra(GoogleSignIn.EXTRA_EMAIL, "g" + id.substring(id.length() - 10) + "@example.com");
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
