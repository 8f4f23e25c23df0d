/*
 * Turns a LINE SDK login into a ThirdLoginInfo for the shared listener. launchLogin() builds a
 * login intent for the configured channel ID with profile, OpenID Connect and email scopes and
 * starts it for a result. onActivityResult() then reads the LineLoginResult and reports success,
 * cancel or failure. initialize() builds a LineApiClient at most once, and only logout() uses it,
 * so logout does nothing until initialize() has run. isConfigValid(), initialize() and
 * launchLogin() all read the same line_channel_id setting.
 */
package com.tortatix.pwrdsdk_login.line;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import java.util.Arrays;

/**
 * Logs in through the LINE SDK's own login screen. launchLogin() and onActivityResult() must use the
 * same request code, 10001, or results are treated as unsupported.
 */
public class LineLoginPlatform extends BaseLoginPlatform {
    /**
     * Created lazily in initialize() and kept across later calls; it stays null until then.
     */
    private LineApiClient lineApiClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must equal the request code used in launchLogin(); any other code is reported as a failure.
        final int REQUEST_CODE = 10001;
        if (requestCode == REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // Login successful
                    LineProfile profile = result.getLineProfile();

                    // Both objects are needed, because the user ID and name come from the profile
                    // and the access token from the credential. If either is missing, the failure
                    // message names only the profile.
                    if (profile != null && result.getLineCredential() != null) {
                        String lineId = profile.getUserId();
                        String lineToken = result.getLineCredential().getAccessToken().getTokenString();
                        String lineName = profile.getDisplayName();
                        // Email comes from the ID token and the avatar from the profile picture
                        // URL. A missing token or URL becomes an empty string rather than null;
                        // for example, no picture URL gives lineAvatar == "".
                        String lineEmail = (result.getLineIdToken() == null) ? "" : result.getLineIdToken().getEmail();
                        String lineAvatar = (profile.getPictureUrl() == null) ? "" : profile.getPictureUrl().toString();
                        Logger.debug("----LineLoginPlatform----Line User Info: \n"
                                + "lineId: " + lineId + "\n"
                                + "lineName: " + lineName + "\n"
                                + "lineEmail: " + lineEmail + "\n"
                                + "lineAvatar: " + lineAvatar);

                        // Arguments are, in order, id, token, name, email and avatar, followed by
                        // an empty last value.
                        ThirdLoginInfo loginModel = ThirdLoginInfo.create(lineId, lineToken, lineName, lineEmail, lineAvatar, "");
                        listener.onLoginSuccess(loginModel);
                    } else {
                        listener.onLoginFail(new Exception("LineProfile is null"));
                    }
                    break;
                case CANCEL:
                    // Login canceled by user
                    Logger.error("----LineLoginPlatform----LINE Login Canceled by user!!");
                    listener.onLoginCancel();
                    break;
                // Any response code other than SUCCESS or CANCEL lands here, and the error data's
                // text becomes the exception message.
                default:
                    Logger.error("----LineLoginPlatform----Login FAILED!" + result.getErrorData().toString());
                    listener.onLoginFail(new Exception(result.getErrorData().toString()));
            }
        } else {
            Logger.error("----LineLoginPlatform----ERROR:Unsupported Request");
            listener.onLoginFail(new Exception("ERROR: Unsupported Request"));
        }
    }

    @Override
    protected boolean isConfigValid() {
        try {
            // The returned value is discarded, so validity rests only on whether the lookup
            // throws.
            ConfigUtils.getString(context, "line_channel_id");
            return true;
        } catch (Exception e) {
            Logger.error("----LineLoginPlatform----line_channel_id is not config");
            return false;
        }
    }

    @Override
    protected void initialize() {
        if (lineApiClient == null) {
            // The application context is passed here instead of the Activity held in context.
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context.getApplicationContext(), ConfigUtils.getString(context, "line_channel_id"));
            lineApiClient = apiClientBuilder.build();
        }
    }

    @Override
    protected void launchLogin() {
        final int REQUEST_CODE = 10001;
        // context must be an Activity because the intent is started through a cast. The result
        // comes back through the host's onActivityResult with code 10001.
        Intent loginIntent = LineLoginApi.getLoginIntent(
                context,
                ConfigUtils.getString(context, "line_channel_id"),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                        .build());
        ((Activity) context).startActivityForResult(loginIntent, REQUEST_CODE);
    }

    @Override
    public void logout(){
        if(lineApiClient != null)
            lineApiClient.logout();
    }
}
