/*
 * Handles the result of deleting an account. On success it sets a preference flag, removes the
 * current user's row from the local database, clears the session user and tells the logout
 * callback with reason "delete_user". On failure it passes the code and message to the delete
 * callback, which is not called on success.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

/**
 * 注销账号
 *
 */
public class GameAccountDeleteObserver extends GameObserver<Object> {
    private IPwrdSdkAPICallback.IPwrdDelAccountCallback callback;

    public GameAccountDeleteObserver(Context context, IPwrdSdkAPICallback.IPwrdDelAccountCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Object result) {
        Logger.d("GameAccountDeleteObserveronSuccess");
        // Sets the "preference_param_show_login_token" flag to true before the session is cleared.
        SpHelper.put("preference_param_show_login_token",true);

        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        // With no logged-in user, the database removal is skipped, but the session still clears
        // and the callback still runs.
        if(userInfo != null){
            DbManager.getInstance().removeAccountByUid(userInfo.getUid());
        }
        SdkSessionState.getInstance().clearUserInfo();
        // Unlike GameLogoutObserver, the logout callback gets the literal "delete_user" instead of
        // a uid, and is skipped when unset.
        if (SdkSessionState.getInstance().getLogoutCallback() != null)
            SdkSessionState.getInstance().getLogoutCallback().onLogoutSuccess("delete_user");


    }

    @Override
    protected void onError(int code, String msg) {
        if (callback != null) {
            callback.onFail(code, msg);
        }
        Logger.e("GameAccountDeleteObserveronError : " + code + " : " + msg);
    }


    @Override
    protected String setTag() {
        // The tag is the context's string form, so observers built with the same context share a
        // tag.
        return mContext.toString();
    }
}
