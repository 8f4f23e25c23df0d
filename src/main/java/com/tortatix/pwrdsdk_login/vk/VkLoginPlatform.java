/*
 * Signs a user in through the VK SDK and builds a ThirdLoginInfo from the token and profile.
 * isConfigValid checks for an integer app id, initialize starts the SDK with the application
 * context, and launchLogin opens the VK login asking for the email and wall scopes. The login
 * answer only arrives when the host forwards its activity results to onActivityResult; a token
 * there leads to loadUserProfile, which runs a users.get request and reports success or failure to
 * the inherited listener, while cancel and other login errors are reported straight away.
 */
package com.tortatix.pwrdsdk_login.vk;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.DialogUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;
import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class VkLoginPlatform extends BaseLoginPlatform {

    private LoadingDialog loadingDialog;

    @Override
    protected boolean isConfigValid() {
        try {
            // Read only to see whether it throws; any exception, including a value that is not an
            // integer, counts as missing config.
            ConfigUtils.getIntConfigValue(context, "com_vk_sdk_AppId");
            return true;
        } catch (Exception e) {
            Logger.error("VkLoginPlatform---com_vk_sdk_AppId is not config");
        }
        return false;
    }

    /**
     * 初始化
     */
    @Override
    protected void initialize() {
        VK.initialize(AppContextProvider.getContext());
    }

    /**
     * 发起登录操作
     */
    @Override
    protected void launchLogin() {
        // The stored context must be an Activity or the cast throws a ClassCastException.
        VK.login((Activity) context, Arrays.asList(VKScope.EMAIL, VKScope.WALL));
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        if (VK.isLoggedIn()) {
            VK.logout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The VK SDK checks whether this result belongs to its login and calls back onLogin or
        // onLoginFailed.
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NotNull VKAccessToken token) {
                loadUserProfile(token);
            }

            @Override
            public void onLoginFailed(int errorCode) {
                Logger.error("VkLoginPlatform---onLoginFailed:" + errorCode);
                // AUTH_CANCELED becomes a cancel; every other code becomes a failure, so code 1
                // gives the message "Error code:1".
                if (errorCode == VKAuthCallback.AUTH_CANCELED) {
                    listener.onLoginCancel();
                } else {
                    listener.onLoginFail(new Exception("Error code:" + errorCode));
                }
            }
        });
    }

    private void loadUserProfile(VKAccessToken token) {
        // Shown before the request and dismissed in both callbacks before the listener is told.
        loadingDialog = DialogUtils.showLoading(context);
        // The user id from the token is both the request parameter and the id UserGetRequest
        // matches against.
        VKRequest<VKUser> request = new UserGetRequest("users.get", token.getUserId());
        VK.execute(request, new VKApiCallback<VKUser>() {
                    @Override
                    public void success(final VKUser vkUser) {
                        Logger.info("VkLoginPlatform---vkUser:  " + vkUser.toString());
                        String vkId = String.valueOf(vkUser.getId());
                        String vkToken = token.getAccessToken();
                        // Last and first name are joined with no separator, so "Ivanov" and "Ivan"
                        // give "IvanovIvan".
                        String vkName = vkUser.getLast_name() + vkUser.getFirst_name();
                        // The email comes from the token, not from the users.get response.
                        String vkEmail = token.getEmail();
                        String vkAvatar = vkUser.getPhoto();
                        Logger.info("VkLoginPlatform---VK User Info: \n"
                                + "vkId: " + vkId
                                + "\nvkName: " + vkName
                                + "\nvkEmail: " + vkEmail
                                + "\nvkAvatar: " + vkAvatar);

                        DialogUtils.dismissLoading(loadingDialog);
                        ThirdLoginInfo loginInfo = ThirdLoginInfo.create(vkId, vkToken, vkName, vkEmail, vkAvatar, "");
                        listener.onLoginSuccess(loginInfo);
                    }

                    @Override
                    public void fail(@NotNull Exception e) {
                        Logger.info("VkLoginPlatform---", e);
                        DialogUtils.dismissLoading(loadingDialog);
                        listener.onLoginFail(e);
                    }
                }
        );
    }
}
