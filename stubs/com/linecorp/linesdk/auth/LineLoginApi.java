// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.auth.LineLoginApi). The login intent opens
// StandInLoginActivity, which answers at once; getLoginResultFromIntent reads that answer back (no answer is an
// internal error). Tests set cancelNext to make the next login a user cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {
    /** Set by tests only: the next login ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) scopes.add(scope.getCode());
        Intent intent = new Intent(context, StandInLoginActivity.class);
        intent.putExtra(StandInLoginActivity.EXTRA_CHANNEL_ID, channelId);
        intent.putStringArrayListExtra(StandInLoginActivity.EXTRA_SCOPES, scopes);
        intent.putExtra(StandInLoginActivity.EXTRA_CANCEL, cancelNext);
        cancelNext = false;
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null, new LineApiError("Callback intent is null"));
        }
        if (data.getBooleanExtra(StandInLoginActivity.EXTRA_CANCELED, false)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null, new LineApiError("The user canceled the login"));
        }
        String token = data.getStringExtra(StandInLoginActivity.EXTRA_TOKEN);
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null, new LineApiError("No access token in the login answer"));
        }
        String picture = data.getStringExtra(StandInLoginActivity.EXTRA_PICTURE);
        LineProfile profile = new LineProfile(data.getStringExtra(StandInLoginActivity.EXTRA_USER_ID),
                data.getStringExtra(StandInLoginActivity.EXTRA_NAME), picture == null ? null : Uri.parse(picture));
        LineIdToken idToken = data.getBooleanExtra(StandInLoginActivity.EXTRA_OPENID, false)
                ? new LineIdToken(data.getStringExtra(StandInLoginActivity.EXTRA_EMAIL)) : null;
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, idToken,
                new LineCredential(new LineAccessToken(token)), null);
    }
}
