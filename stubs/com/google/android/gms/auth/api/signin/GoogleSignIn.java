// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). The sign-in intent opens
// StandInLoginActivity, which answers at once with an account computed from the options and the app's package;
// getSignedInAccountFromIntent reads that answer back. Tests set cancelNext to make the next sign-in a user
// cancel (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Set by tests only: the next sign-in intent ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    static final int STATUS_CANCELED = 12501;
    static final int STATUS_INTERNAL_ERROR = 8;

    static final String EXTRA_CLIENT_ID = "gsi.client_id";
    static final String EXTRA_WANT_ID = "gsi.want_id";
    static final String EXTRA_WANT_PROFILE = "gsi.want_profile";
    static final String EXTRA_WANT_EMAIL = "gsi.want_email";
    static final String EXTRA_CANCEL = "gsi.cancel";
    static final String EXTRA_STATUS = "gsi.status";
    static final String EXTRA_ID = "gsi.id";
    static final String EXTRA_ID_TOKEN = "gsi.id_token";
    static final String EXTRA_NAME = "gsi.name";
    static final String EXTRA_EMAIL = "gsi.email";
    static final String EXTRA_PHOTO = "gsi.photo";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Reads the sign-in screen's answer; a missing answer fails with an internal error. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(STATUS_INTERNAL_ERROR, "no sign-in result"));
        }
        int status = data.getIntExtra(EXTRA_STATUS, STATUS_INTERNAL_ERROR);
        if (status != 0) {
            return Tasks.forException(new ApiException(status, status == STATUS_CANCELED ? "sign-in canceled" : "sign-in failed"));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_EMAIL), photo == null ? null : Uri.parse(photo));
        return Tasks.forResult(account);
    }
}
