// Stand-in for the LINE SDK's own login screen. It shows nothing and finishes at once with a user id, name,
// picture URL and token computed from the channel id and the app's package, plus an ID token (with an email when
// "email" was asked for) when "openid" was asked for. The token is kept per channel until LineApiClient.logout.
// A cancel (LineLoginApi.cancelNext) finishes with RESULT_CANCELED.
package com.linecorp.linesdk.auth;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StandInLoginActivity extends Activity {
    static final String EXTRA_CHANNEL_ID = "line.channel_id";
    static final String EXTRA_SCOPES = "line.scopes";
    static final String EXTRA_CANCEL = "line.cancel";
    static final String EXTRA_CANCELED = "line.canceled";
    static final String EXTRA_USER_ID = "line.user_id";
    static final String EXTRA_NAME = "line.name";
    static final String EXTRA_PICTURE = "line.picture";
    static final String EXTRA_TOKEN = "line.token";
    static final String EXTRA_OPENID = "line.openid";
    static final String EXTRA_EMAIL = "line.email";

    private static final String PREFS = "linesdk.standin.tokens";

    public static void forgetToken(Context context, String channelId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(String.valueOf(channelId)).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        if (request.getBooleanExtra(EXTRA_CANCEL, false)) {
            answer.putExtra(EXTRA_CANCELED, true);
            setResult(RESULT_CANCELED, answer);
            finish();
            return;
        }
        String channelId = request.getStringExtra(EXTRA_CHANNEL_ID);
        ArrayList<String> scopes = request.getStringArrayListExtra(EXTRA_SCOPES);
        if (scopes == null) scopes = new ArrayList<>();
        String seed = channelId + "|" + getPackageName();
        String userId = "U" + hex(sha256("user|" + seed)).substring(0, 32);
        String token = hex(sha256("token|" + seed + "|" + userId));
        answer.putExtra(EXTRA_USER_ID, userId);
        answer.putExtra(EXTRA_TOKEN, token);
        if (scopes.contains("profile")) {
            answer.putExtra(EXTRA_NAME, "LINE User " + userId.substring(1, 7));
            answer.putExtra(EXTRA_PICTURE, "https://example.com/line/" + userId + ".png");
        }
        if (scopes.contains("openid")) {
            answer.putExtra(EXTRA_OPENID, true);
            if (scopes.contains("email")) {
                answer.putExtra(EXTRA_EMAIL, "l" + userId.substring(1, 11) + "@example.com");
            }
        }
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(String.valueOf(channelId), token).apply();
        setResult(RESULT_OK, answer);
        finish();
    }
}
