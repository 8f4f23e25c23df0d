// Stand-in for Twitter Kit's own OAuth screen. It shows nothing and finishes at once: RESULT_OK with a user id,
// screen name, token and secret computed from the consumer key and the app's package, or RESULT_CANCELED when the
// intent asks for a cancel (TwitterLoginButton.cancelNext).
package com.twitter.sdk.android.core.identity;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.ByteBuffer;

public class StandInLoginActivity extends Activity {
    static final String EXTRA_CONSUMER_KEY = "tw.consumer_key";
    static final String EXTRA_CANCEL = "tw.cancel";
    static final String EXTRA_USER_ID = "tw.user_id";
    static final String EXTRA_USER_NAME = "tw.user_name";
    static final String EXTRA_TOKEN = "tw.token";
    static final String EXTRA_SECRET = "tw.secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getBooleanExtra(EXTRA_CANCEL, false)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String seed = request.getStringExtra(EXTRA_CONSUMER_KEY) + "|" + getPackageName();
        long userId = (ByteBuffer.wrap(sha256("user|" + seed)).getLong() & Long.MAX_VALUE) % 1_000_000_000_000_000L + 1;
        Intent answer = new Intent();
        answer.putExtra(EXTRA_USER_ID, userId);
        answer.putExtra(EXTRA_USER_NAME, "tw_" + Long.toString(userId, 36));
        answer.putExtra(EXTRA_TOKEN, userId + "-" + hex(sha256("token|" + seed + "|" + userId)).substring(0, 40));
        answer.putExtra(EXTRA_SECRET, hex(sha256("secret|" + seed + "|" + userId)).substring(0, 45));
        setResult(RESULT_OK, answer);
        finish();
    }
}
