// Stand-in for Twitter Kit's own OAuth screen. It shows nothing and finishes at once: RESULT_OK with a user id,
// screen name, token and secret computed from the consumer key and the app's package, or RESULT_CANCELED when the
// intent asks for a cancel (TwitterLoginButton.cancelNext).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
        long userId = (ByteBuffer.wrap(digest("user|" + seed)).getLong() & Long.MAX_VALUE) % 1_000_000_000_000_000L + 1;
        Intent answer = new Intent();
        answer.putExtra(EXTRA_USER_ID, userId);
        answer.putExtra(EXTRA_USER_NAME, "tw_" + Long.toString(userId, 36));
        answer.putExtra(EXTRA_TOKEN, userId + "-" + hex(digest("token|" + seed + "|" + userId)).substring(0, 40));
        answer.putExtra(EXTRA_SECRET, hex(digest("secret|" + seed + "|" + userId)).substring(0, 45));
        setResult(RESULT_OK, answer);
        finish();
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
