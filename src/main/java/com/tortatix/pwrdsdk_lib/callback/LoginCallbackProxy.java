/*
 * Wraps a caller's login callback so that each login outcome (success, failure, cancel or privacy
 * refusal) first clears the shared auto-login flag in SdkSessionState and then passes the same
 * arguments on to the wrapped callback, when it is not null.
 */
package com.tortatix.pwrdsdk_lib.callback;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

/**
 * 登录接口回调代理
 */
public class LoginCallbackProxy implements IPwrdSdkAPICallback.IPwrdLoginCallback {
    private IPwrdSdkAPICallback.IPwrdLoginCallback callback;

    public LoginCallbackProxy(IPwrdSdkAPICallback.IPwrdLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 重置自动登陆标识
     */
    private void resetAutoLogin() {
        SdkSessionState.getInstance().setAutoLogin(false);
    }

    @Override
    public void onLoginSuccess(String uid, String token, String username) {
        // The flag is cleared before forwarding, so the wrapped callback already sees
        // isAutoLogin() as false.
        resetAutoLogin();
        if (callback != null) {
            callback.onLoginSuccess(uid, token, username);
        }
    }

    @Override
    public void onLoginFail(int type, String msg, String detail) {
        resetAutoLogin();
        if (callback != null) {
            callback.onLoginFail(type, msg, detail);
        }
    }

    @Override
    public void onLoginCancel() {
        resetAutoLogin();
        if (callback != null) {
            callback.onLoginCancel();
        }
    }

    @Override
    public void onDisagreePrivacy() {
        resetAutoLogin();
        if (callback != null) {
            callback.onDisagreePrivacy();
        }
    }
}
