// Stand-in for the Yandex Login SDK 2.x (com.yandex.authsdk.YandexAuthSdk). The login intent opens
// StandInLoginActivity, which answers at once; extractToken reads the token back (null when the result is not
// RESULT_OK, as the SDK does). Tests set cancelNext to make the next login a user cancel.
package com.yandex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Set;

public class YandexAuthSdk {
    /** Set by tests only: the next login ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    private final YandexAuthOptions options;

    public YandexAuthSdk(Context context, YandexAuthOptions options) {
        this.options = options;
    }

    public Intent createLoginIntent(Context context, Set<String> scopes) {
        Intent intent = new Intent(context, StandInLoginActivity.class);
        intent.putExtra(StandInLoginActivity.EXTRA_CLIENT_ID, options.getClientId());
        if (scopes != null) {
            intent.putStringArrayListExtra(StandInLoginActivity.EXTRA_SCOPES, new ArrayList<>(scopes));
        }
        intent.putExtra(StandInLoginActivity.EXTRA_CANCEL, cancelNext);
        cancelNext = false;
        return intent;
    }

    public YandexAuthToken extractToken(int resultCode, Intent data) throws YandexAuthException {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        String error = data.getStringExtra(StandInLoginActivity.EXTRA_ERROR);
        if (error != null) {
            throw new YandexAuthException(error);
        }
        String token = data.getStringExtra(StandInLoginActivity.EXTRA_TOKEN);
        return token == null ? null : new YandexAuthToken(token, data.getLongExtra(StandInLoginActivity.EXTRA_EXPIRES_IN, 0L));
    }
}
