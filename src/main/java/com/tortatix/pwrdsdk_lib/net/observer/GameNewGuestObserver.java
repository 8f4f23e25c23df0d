/*
 * Handles creating a new guest account. On success it passes the new uid and token to the optional
 * new-guest callback, then calls LoginAssistPlatform.logout with the returned bean. On error it
 * forwards the code and message to the fail callback.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

public class GameNewGuestObserver extends GameObserver<LoginBean> {
    private IPwrdSdkAPICallback.IPwrdLoginFailCallback guestCallback;
    private IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback newGuestCallback;

    public GameNewGuestObserver(Context context,IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback newGuestCallback,IPwrdSdkAPICallback.IPwrdLoginFailCallback guestCallback) {
        super(context);
        this.newGuestCallback = newGuestCallback;
        this.guestCallback = guestCallback;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        Logger.d("---GameNewGuestObserver---onSuccess : " + bean.toString());
        // Only this callback is null-checked; guestCallback is called directly in onError.
        if(newGuestCallback !=null)
            newGuestCallback.onNewGuestSuccess(bean.getUid(),bean.getToken());
        // Runs whether or not a new-guest callback was given, and always after it.
        LoginAssistPlatform.logout(mContext, bean);
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---GameNewGuestObserver---onError : " + code + msg);
        guestCallback.onFail(code, msg);
    }
}
