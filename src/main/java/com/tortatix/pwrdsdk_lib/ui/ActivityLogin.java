package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The window of the login screens (login, account list, token error, recovery, bind hint) and of
 * the terms page. While any of them is open, the session's login callback is wrapped: when the
 * game hears how the login ended (success, fail, cancel, privacy refused), every open login
 * window closes. The flows themselves go on through the observers and LoginAssistPlatform.
 */
public class ActivityLogin extends BaseFragmentActivity {

    private LoginEnd loginEnd;

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return intentFor(context, ActivityLogin.class, fragmentClass, bundle);
    }

    /**
     * Marks a login as started from a screen. False while one is already under way (the flag is
     * cleared by LoginCallbackProxy on every outcome and when a login window comes back to the
     * front), so a second tap starts nothing.
     */
    static boolean beginLogin() {
        if (SdkSessionState.getInstance().isAutoLogin()) {
            return false;
        }
        SdkSessionState.getInstance().setAutoLogin(true);
        return true;
    }

    /**
     * A login started from a screen ended without reaching the game (e.g. an error shown here).
     */
    static void endLogin() {
        SdkSessionState.getInstance().setAutoLogin(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkSessionState session = SdkSessionState.getInstance();
        if (!(session.getLoginCallback() instanceof LoginEnd)) {
            session.setLoginCallback(new LoginEnd(session.getLoginCallback()));
        }
        loginEnd = (LoginEnd) session.getLoginCallback();
        loginEnd.windows.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        endLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginEnd.windows.remove(this);
        SdkSessionState session = SdkSessionState.getInstance();
        if (loginEnd.windows.isEmpty() && session.getLoginCallback() == loginEnd) {
            session.setLoginCallback(loginEnd.game);
            endLogin();
        }
    }

    /**
     * Back on a login screen: with another login window below, back to it; otherwise the login is
     * cancelled.
     */
    @Override
    protected void onLastBack() {
        if (loginEnd.windows.size() > 1) {
            finish();
            return;
        }
        IPwrdSdkAPICallback.IPwrdLoginCallback callback = SdkSessionState.getInstance().getLoginCallback();
        finish();
        if (callback != null) {
            callback.onLoginCancel();
        }
    }

    /**
     * The game's login callback, told first; then the login windows close.
     */
    private static final class LoginEnd implements IPwrdSdkAPICallback.IPwrdLoginCallback {
        private final IPwrdSdkAPICallback.IPwrdLoginCallback game;
        private final List<Activity> windows = new ArrayList<>();

        LoginEnd(IPwrdSdkAPICallback.IPwrdLoginCallback game) {
            this.game = game;
        }

        private void closeAll() {
            for (Activity window : new ArrayList<>(windows)) {
                window.finish();
            }
        }

        @Override
        public void onLoginSuccess(String uid, String token, String nickname) {
            if (game != null) {
                game.onLoginSuccess(uid, token, nickname);
            }
            closeAll();
        }

        @Override
        public void onLoginFail(int code, String msg, String nickname) {
            if (game != null) {
                game.onLoginFail(code, msg, nickname);
            }
            closeAll();
        }

        @Override
        public void onLoginCancel() {
            if (game != null) {
                game.onLoginCancel();
            }
            closeAll();
        }

        @Override
        public void onDisagreePrivacy() {
            if (game != null) {
                game.onDisagreePrivacy();
            }
            closeAll();
        }
    }
}
