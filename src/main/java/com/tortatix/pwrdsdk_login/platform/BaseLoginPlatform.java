/*
 * Template for a login platform: start stores the context and listener for subclasses, and
 * initialize and launchLogin run, in that order, only when isConfigValid returns true.
 */
package com.tortatix.pwrdsdk_login.platform;

import android.content.Context;

import com.tortatix.pwrdsdk_login.LoginListener;

public abstract class BaseLoginPlatform implements LoginPlatform {
    protected Context context;
    protected LoginListener listener;

    protected abstract boolean isConfigValid();

    protected abstract void initialize();

    public void start(Context context, LoginListener listener) {
        this.listener = listener;
        this.context = context;
        if (isConfigValid()) {
            initialize();
            launchLogin();
        }
    }

    protected abstract void launchLogin();
}
