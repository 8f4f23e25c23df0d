/*
 * Signs a user in for Google Play games and builds a ThirdLoginInfo from both the signed-in
 * account and the games Player. After start runs isConfigValid, initialize and launchLogin, the
 * sign-in activity returns under request code 10002 to onActivityResult. A signed-in account then
 * triggers an asynchronous getCurrentPlayer call, and success is reported only from that call's
 * completion callback. Failures at either step go to the listener. The context must be an
 * Activity, as launchLogin and logout cast it.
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
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

public class GooglePlayLoginPlatform extends BaseLoginPlatform {

    /**
     * Built on the first initialize of this instance and reused for launching and signing out.
     */
    private GoogleSignInClient signInClient;

    /**
     * 10002 is the request code that onActivityResult matches against; it differs from the 10001
     * used by GoogleLoginPlatform.
     */
    protected void launchLogin() {
        Intent intent = signInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(intent, 10002);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // Other request codes are ignored, and resultCode is not consulted.
        if (requestCode == 10002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                final GoogleSignInAccount gsa = task.getResult(ApiException.class);
                if (null != gsa) {
                    // The players client is bound to the account that just signed in, so the
                    // Player fetched belongs to that account.
                    PlayersClient playersClient = Games.getPlayersClient(context, gsa);
                    // This completes later, after onActivityResult has returned, so the outer
                    // catch blocks never see its errors; the inner try handles them.
                    playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(@NonNull Task<Player> task) {
                            try {
                                // A failed player lookup throws ApiException here and is reported
                                // as a failure, never as a cancel.
                                Player player = task.getResult(ApiException.class);
                                if (null != player) {
                                    String gpPlayerId = player.getPlayerId();
                                    String gpToken = gsa.getIdToken();
                                    String gpName = gsa.getDisplayName();
                                    String gpEmail = gsa.getEmail();
                                    String gpAvatar = gsa.getPhotoUrl() == null?"":gsa.getPhotoUrl().toString();
                                    String googleId = gsa.getId();
                                    Logger.info("---GPLoginPlatform---Google Play User Info: \ngpPlayerId: " + gpPlayerId + "\ngpName: " + gpName + "\ngpEmail: " + gpEmail + "\ngpAvatar: " + gpAvatar + "\ngoogleId: " + googleId);
                                    // The games player id goes into thirdId and the Google account
                                    // id into googleId, unlike the plain Google login, which
                                    // leaves googleId empty.
                                    ThirdLoginInfo thirdLoginInfo = ThirdLoginInfo.create(gpPlayerId, gpToken, gpName, gpEmail, gpAvatar, googleId);
                                    listener.onLoginSuccess(thirdLoginInfo);
                                } else {
                                    Logger.error("---GPLoginPlatform---player = null");
                                    listener.onLoginFail(new RuntimeException("Player is null"));
                                }
                            } catch (ApiException e) {
                                Logger.exception("---GPLoginPlatform---", e);
                                listener.onLoginFail(e);
                            }
                        }
                    });
                } else {
                    Logger.error("---GPLoginPlatform---account = null");
                    listener.onLoginFail(new RuntimeException("GoogleSignInAccount is null"));
                }
            } catch (ApiException e) {
                // Logs the status code before choosing between cancel and failure.
                Logger.error("---GPLoginPlatform---GP login fail/cancel, status code : " + e.getStatusCode() + " message : " + e.getMessage());
                Logger.exception("---GPLoginPlatform---", e);
                // 12501: the user cancelled the sign-in
                if (e.getStatusCode() == 12501) {
                    listener.onLoginCancel();
                } else {
                    listener.onLoginFail(e);
                }
            } catch (Exception e) {
                Logger.error("---GPLoginPlatform---GP login fail/cancel, status code :  message : " + e.getMessage());
                Logger.exception("---GPLoginPlatform---", e);
                listener.onLoginFail(e);
            }
        }
    }

    @Override
    protected boolean isConfigValid() {
        try {
            ConfigUtils.getString(context, "google_web_client_id");
            return true;
        } catch (Exception e) {
            Logger.error("---GPLoginPlatform---google_web_client_id is not config");
            return false;
        }
    }

    /**
     * Reads the same google_web_client_id as the plain Google login, so both platforms depend on
     * one configured value.
     */
    protected void initialize() {
        if (null == signInClient) {
            String googleWebClientID = ConfigUtils.getString(context, "google_web_client_id");
            Logger.info("---GPLoginPlatform---google_web_client_id: " + googleWebClientID);
            if (googleWebClientID.length() == 0) {
                throw new IllegalArgumentException("google login parameter is null or empty.");
            }
            // DEFAULT_GAMES_SIGN_IN scopes the sign-in to games, which the later
            // Games.getPlayersClient call relies on; the ID token request supplies thirdToken.
            GoogleSignInOptions gpGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestProfile().requestId().requestIdToken(googleWebClientID).requestEmail().build();
            signInClient = GoogleSignIn.getClient(context, gpGso);
        }
    }

    @Override
    public void logout() {
        signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Logger.info("---GPLoginPlatform---Google Logout Success.");
            }
        });
    }
}
