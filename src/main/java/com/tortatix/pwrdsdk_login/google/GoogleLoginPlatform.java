/*
 * Signs a user in with a Google account and turns the result into a ThirdLoginInfo.
 * BaseLoginPlatform.start stores the context and listener, then calls isConfigValid, initialize
 * and launchLogin in that order. launchLogin starts the sign-in activity with request code 10001,
 * and the host must forward its activity result to onActivityResult, which hands the returned task
 * to handleSignInResult. The context is cast to Activity both for launching and for signing out,
 * so start must be given an Activity.
 */
package com.tortatix.pwrdsdk_login.google;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

public class GoogleLoginPlatform extends BaseLoginPlatform {

    /**
     * Built on the first initialize of this instance and reused by launchLogin and logout.
     */
    private GoogleSignInClient signInClient;

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // Results carrying another request code belong to other callers and are ignored;
        // resultCode is not consulted, because the outcome is read from the intent.
        if (requestCode == 10001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }
    }

    @Override
    protected boolean isConfigValid() {
        // Only checks that the lookup does not throw; an empty value passes here and is rejected
        // in initialize.
        try {
            ConfigUtils.getString(context, "google_web_client_id");
            return true;
        } catch (Exception e) {
            Logger.error("GoogleLoginPlatform---google_web_client_id is not config");
            return false;
        }
    }

    @Override
    protected void initialize() {
        if (null == signInClient) {
            String googleWebClientID = ConfigUtils.getString(context, "google_web_client_id");
            Logger.info("GoogleLoginPlatform---google_web_client_id: " + googleWebClientID);
            // The IllegalArgumentException is not caught in start, so it reaches the caller of
            // start rather than the listener.
            if (googleWebClientID.length() == 0) {
                throw new IllegalArgumentException("google login parameter is null or empty.");
            }
            // The ID token request makes getIdToken return a token for the configured web client,
            // and that token becomes thirdToken.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(googleWebClientID).build();
            signInClient = GoogleSignIn.getClient(context, gso);
        }
    }

    @Override
    protected void launchLogin() {
        Intent signIntent = signInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signIntent, 10001);
    }

    @Override
    public void logout() {
        signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Logger.info("GoogleLoginPlatform---Google Logout Success.");
            }
        });
    }

    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> task) {
        try {
            // getResult throws the task's ApiException on a failed sign-in, which routes it to the
            // status-code check below.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            if (null != account) {
                String googleId = account.getId();
                String googleToken = account.getIdToken();
                String googleName = account.getDisplayName();
                String googleEmail = account.getEmail();
                // A missing photo URL becomes "" here; create turns the other null fields into "".
                String googleAvatar = account.getPhotoUrl() == null?"":account.getPhotoUrl().toString();
                Logger.info("GoogleLoginPlatform---Google User Info: \ngoogleId: " + googleId + "\ngoogleName: " + googleName + "\ngoogleEmail: " + googleEmail + "\ngoogleAvatar: " + googleAvatar);
                ThirdLoginInfo thirdLoginInfo = ThirdLoginInfo.create(googleId, googleToken, googleName, googleEmail, googleAvatar, "");
                listener.onLoginSuccess(thirdLoginInfo);
            } else {
                Logger.error("GoogleLoginPlatform---handleSignInResult:error  GoogleSignInAccount is null");
                listener.onLoginFail(new RuntimeException("GoogleSignInAccount is null"));
            }
        } catch (ApiException e) {
            Logger.exception("GoogleLoginPlatform---", e);
            // 12501: the user cancelled the sign-in
            if (e.getStatusCode() == 12501) {
                listener.onLoginCancel();
            } else {
                listener.onLoginFail(e);
            }

        } catch (Exception e) {
            Logger.exception("GoogleLoginPlatform---", e);
            listener.onLoginFail(e);
        }
    }
}
