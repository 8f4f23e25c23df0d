/*
 * Handles the result of binding a third-party account. A non-null result notifies the bind
 * callback with uid and token, then refreshes the session user and saves the login to the
 * database. A null result does nothing, and errors go to onBindFail.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

import sdk.base.lib.util.Logger;

/**
 * 第三方帐号绑定结果的回调
 *
 */
public class GameThirdBindObserver extends GameObserver<LoginBean> {

    private IPwrdSdkAPICallback.IPwrdThirdBindCallback bindCallback;


    public GameThirdBindObserver(Context context, IPwrdSdkAPICallback.IPwrdThirdBindCallback bindCallback) {
        super(context);
        this.bindCallback = bindCallback;
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        if (bean != null) {
            // The callback fires before the session and database are updated, so code inside
            // onBindSuccess that reads session state still sees the values from before the bind.
            bindCallback.onBindSuccess(bean.getUid(), bean.getToken());
            SdkSessionState.getInstance().updateUserInfo(bean);
            DbManager.getInstance().saveLogin(bean);
        }
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---GameThirdBindObserver---onError：" + code + msg);
        bindCallback.onBindFail(code, msg);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

}
