// Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager). A login opens StandInLoginActivity
// for result; its answer, passed back through CallbackManager.onActivityResult, becomes the current AccessToken
// and a LoginResult. RESULT_CANCELED is a cancel. Tests set cancelNext to make the next login a user cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    /** Set by tests only: the next login ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;

    /**
     * The real SDK derives its login request code from its 0xface offset; this stub uses a code of
     * its own.
     */
    static final int LOGIN_REQUEST_CODE = 0xFB10;
    static final String EXTRA_PERMISSIONS = "fb.permissions";
    static final String EXTRA_CANCEL = "fb.cancel";
    static final String EXTRA_ERROR = "fb.error";
    static final String EXTRA_TOKEN = "fb.token";
    static final String EXTRA_APP_ID = "fb.app_id";
    static final String EXTRA_USER_ID = "fb.user_id";
    static final String EXTRA_EXPIRES = "fb.expires";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, StandInLoginActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions == null ? new String[0] : permissions.toArray(new String[0]));
        intent.putExtra(EXTRA_CANCEL, cancelNext);
        cancelNext = false;
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the token; the real SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (callback != null) callback.onError(new FacebookException("Unexpected login result: " + resultCode));
            return true;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            if (callback != null) callback.onError(new FacebookException(error));
            return true;
        }
        String[] granted = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_APP_ID),
                data.getStringExtra(EXTRA_USER_ID),
                granted == null ? new ArrayList<String>() : Arrays.asList(granted),
                new Date(data.getLongExtra(EXTRA_EXPIRES, 0L)));
        // Sets the token but no Profile; on success the real SDK also fetches and sets the current
        // Profile.
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onSuccess(new LoginResult(token));
        return true;
    }
}
