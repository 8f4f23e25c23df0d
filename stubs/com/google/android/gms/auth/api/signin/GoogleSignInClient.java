// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient): builds the intent
// for the stand-in sign-in screen and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, StandInLoginActivity.class);
        intent.putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_WANT_ID, options.id || options.games);
        intent.putExtra(GoogleSignIn.EXTRA_WANT_PROFILE, options.profile);
        intent.putExtra(GoogleSignIn.EXTRA_WANT_EMAIL, options.email);
        intent.putExtra(GoogleSignIn.EXTRA_CANCEL, GoogleSignIn.cancelNext);
        GoogleSignIn.cancelNext = false;
        return intent;
    }

    /** No session is kept between sign-ins, so signing out always succeeds. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
