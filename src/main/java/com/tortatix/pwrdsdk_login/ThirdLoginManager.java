package com.tortatix.pwrdsdk_login;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;
import com.tortatix.pwrdsdk_login.platform.LoginPlatformFactory;

/**
 * Holds at most one active platform; each login call replaces it.
 */
public class ThirdLoginManager {
    private BaseLoginPlatform platform;

    private static class SingletonHolder {
        private static ThirdLoginManager INSTANCE = new ThirdLoginManager();
    }

    public static ThirdLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * An unknown or unavailable platform name is reported to the listener as a failure.
     */
    public void login(Context context, String platformName, final LoginListener listener) {
        platform = LoginPlatformFactory.create(platformName);
        if (platform == null) {
            listener.onLoginFail(new Exception(platformName + " is not supported"));
            return;
        }
        // Every outcome clears the platform before the listener is notified, so later
        // onActivityResult calls are ignored and a login the listener starts keeps its platform.
        platform.start(context, new LoginListener() {
            @Override
            public void onLoginFail(@NonNull Throwable throwable) {
                logout();
                listener.onLoginFail(throwable);
            }

            @Override
            public void onLoginCancel() {
                logout();
                listener.onLoginCancel();
            }

            @Override
            public void onLoginSuccess(ThirdLoginInfo info) {
                logout();
                listener.onLoginSuccess(info);
            }
        });
    }

    /**
     * The host Activity must forward its results here; this does nothing once the attempt has
     * finished.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        if (platform != null) {
            platform.logout();
            platform = null;
        }
    }
}
