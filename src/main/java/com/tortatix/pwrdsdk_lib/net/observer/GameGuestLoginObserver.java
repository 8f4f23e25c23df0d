/*
 * Handles a guest login result. If the server marks the account as client-deleted (1), it starts
 * account recovery and records no success. Otherwise it logs in with the bean and records a
 * success tagged "ge" from "user". On error it calls the fail callback and records the failure.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

public class GameGuestLoginObserver extends GameObserver<LoginBean> {
    private IPwrdSdkAPICallback.IPwrdLoginFailCallback callback;


    public GameGuestLoginObserver(Context context, IPwrdSdkAPICallback.IPwrdLoginFailCallback callback) {
        super(context);
        this.callback = callback;
    }


    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        Logger.d("---GameGuestLoginObserver---onSuccess : " + bean.toString());
        // Recovery and normal login are exclusive, so a deleted account never reaches
        // loginWithBean.
        if (bean.getClientDeleted() == 1) {
            LoginAssistPlatform.startAccountRecovery(mContext, bean);
        } else {
            LoginAssistPlatform.loginWithBean(mContext, bean);
            GameRecord.getEventStore().recordLoginSuccess("ge",bean.getUid(),"user");
        }
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---GameGuestLoginObserver---onError : " + code + msg);
        // Called without a null check, so a callback must be supplied.
        callback.onFail(code, msg);
        // The reason is code and message joined by a colon: code 500 with "timeout" gives
        // "500:timeout".
        GameRecord.getEventStore().recordLoginFail("ge","user",code+":"+msg);
    }
}
