/*
 * Signs a user in with Facebook and turns the account into a ThirdLoginInfo for the shared login
 * listener. initialize registers a single callback on the LoginManager through a CallbackManager.
 * launchLogin either reuses a current, unexpired access token or opens the Facebook login screen,
 * whose result comes back through onActivityResult into that callback. Both paths end in
 * fetchUserInfo, which opens a loading dialog and asks the Graph API for the user's id, name and
 * email. notifyLoginSuccess then closes the dialog and reports success, while cancel and error
 * from the login screen go straight to the listener.
 */
package com.tortatix.pwrdsdk_login.facebook;

import sdk.base.lib.util.DialogUtils;
import sdk.base.lib.util.ExecutorUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginPlatform extends BaseLoginPlatform {

    /**
     * Created once in initialize, where the null check keeps the LoginManager callback from being
     * registered twice; onActivityResult drops results while this is still null.
     */
    private CallbackManager callbackManager;// facebook回掉
    /**
     * Kept on the instance because the Graph callback runs later and must dismiss the same dialog
     * that fetchUserInfo opened.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected boolean isConfigValid() {
        // This platform reads no local configuration, so the check always passes.
        return true;
    }

    @Override
    protected void initialize() {
        if (callbackManager == null) {
            // Set before the callback manager is created, so the SDK's background work runs on the
            // shared executor.
            FacebookSdk.setExecutor(ExecutorUtils.getExecutor());
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.debug("FacebookLoginPlatform---facebook login onSuccess");
                    // A login success carries only the token, so the profile is fetched before the
                    // listener hears anything.
                    fetchUserInfo(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Logger.error("FacebookLoginPlatform---facebook login onCancel.");
                    listener.onLoginCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.error("FacebookLoginPlatform---facebook login onError: " + error.toString());
                    listener.onLoginFail(error);
                }
            });
        }
    }

    @Override
    protected void launchLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists and has not expired skips the login screen. A null or expired token
        // starts a fresh login asking for public profile and email, and the cast requires context
        // to be an Activity.
        if (accessToken != null && !accessToken.isExpired()) {
            Logger.debug("FacebookLoginPlatform---startLogin with current accessToken");
            fetchUserInfo(accessToken);
        } else {
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Forwarding the result is what lets the callback registered in initialize fire;
            // without it, none of success, cancel or error would be reported.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logout() {
        // Only ends the Facebook session; the listener is not told.
        LoginManager.getInstance().logOut();
    }

    private void fetchUserInfo(final AccessToken accessToken) {
        // The dialog stays open until onCompleted either reaches notifyLoginSuccess or fails on a
        // null object, and both paths dismiss it.
        loadingDialog = DialogUtils.showLoading(context);
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // A null object ends the login as a failure, and the dialog is dismissed
                        // here because notifyLoginSuccess, which would otherwise close it, is not
                        // reached.
                        if (jsonObject != null) {
                            Logger.debug("FacebookLoginPlatform---jsonObject: " + jsonObject.toString());
                            notifyLoginSuccess(accessToken, jsonObject);
                        } else {
                            DialogUtils.dismissLoading(loadingDialog);
                            listener.onLoginFail(new RuntimeException("getFBUserInfo jsonObject is null"));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only these three fields are asked for, and notifyLoginSuccess reads exactly id, name and
        // email from the reply.
        parameters.putString("fields", "id, name, email");
        graphRequest.setParameters(parameters);
        // Returns at once; onCompleted runs later with the reply.
        graphRequest.executeAsync();
    }

    private void notifyLoginSuccess(AccessToken accessToken, JSONObject jsonObject) {
        Gson gson = new Gson();
        // The reply is turned back into a string so Gson can map it onto the bean; keys absent
        // from the reply leave their fields unset.
        FacebookUserInfoBean fbUserInfo = gson.fromJson(jsonObject.toString(), FacebookUserInfoBean.class);
        String fbId = fbUserInfo.getId();
        String fbToken = accessToken.getToken();
        String fbName = fbUserInfo.getName();
        String fbEmail = fbUserInfo.getEmail();
        // Stays empty if the avatar address cannot be built.
        String fbAvatar = "";
        try {
            // Builds the Graph picture address for this user's id with a requested size of 200 by
            // 150. The address is only formatted here, not fetched.
            fbAvatar = new URL("https://graph.facebook.com/" + fbId + "/picture?width=200&height=150").toString();
        } catch (MalformedURLException e) {
            Logger.debug("FacebookLoginPlatform---", e);
        } finally {
            Logger.debug("FacebookLoginPlatform---Facebook User Info: \nfbId: " + fbId
                    + "\nfbName: " + fbName
                    + "\nfbEmail: " + fbEmail
                    + "\nfbAvatar: " + fbAvatar);
            DialogUtils.dismissLoading(loadingDialog);
            ThirdLoginInfo loginInfo = ThirdLoginInfo.create(fbId, fbToken, fbName, fbEmail, fbAvatar, "");
            listener.onLoginSuccess(loginInfo);
        }
    }

}
