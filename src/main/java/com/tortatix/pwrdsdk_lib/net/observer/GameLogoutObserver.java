/*
 * Completes a logout. On success it removes the current user from the local database, clears the
 * session and reports the uid to the session's logout callback. On error the same callback gets
 * the code and message.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

public class GameLogoutObserver extends GameObserver<Object> {
    public GameLogoutObserver(Context context) {
        super(context);
    }

    @Override
    protected void onSuccess(Object result) {
        // Read before clearUserInfo, and this reference is what later supplies the uid passed to
        // the callback.
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        DbManager.getInstance().removeAccountByUid(userInfo.getUid());
        SdkSessionState.getInstance().clearUserInfo();
        // The callback comes from session state, not from the constructor, so it must be
        // registered before logout runs.
        SdkSessionState.getInstance().getLogoutCallback().onLogoutSuccess(userInfo.getUid());
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---GameLogoutObserver---onError : " + code + msg);
        SdkSessionState.getInstance().getLogoutCallback().onLogoutFail(code, msg);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

}
