/*
 * Handles a token login result. Success works like the other login observers but is recorded with
 * source "token". On error, code 20001 opens the login screen with the token-error fragment, and
 * every other code goes to tokenCallback. The failure is recorded in every case.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentTokenErrorGame;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

public class GameTokenLoginObserver extends GameObserver<LoginBean> {
    private int loginType;
    private IPwrdSdkAPICallback.IPwrdLoginFailCallback tokenCallback;

    public GameTokenLoginObserver(Context context, int loginType, IPwrdSdkAPICallback.IPwrdLoginFailCallback tokenCallback) {
        super(context);
        this.loginType = loginType;
        this.tokenCallback = tokenCallback;
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        Logger.d("---GameTokenLoginObserver---onSuccess : " + bean.toString());
        if (bean.getClientDeleted() == 1) {
            LoginAssistPlatform.startAccountRecovery(mContext, bean);
        } else {
            LoginAssistPlatform.loginWithBean(mContext, bean);
            GameRecord.getEventStore().recordLoginSuccess(ConvertUtil.getLoginTypeTag(bean.getLoginType()), bean.getUid(), "token");
        }
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---GameTokenLoginObserver---onError：" + code + msg);

        // In this branch tokenCallback is not called, so the caller learns of the failure only
        // through the opened screen.
        if (code == 20001) {//token错误，打开登录页面
            Bundle bundle = new Bundle();
            // The constructor's login type is passed on under "login_type" so the fragment knows
            // which login failed.
            bundle.putInt("login_type", loginType);
            Intent intent = ActivityLogin.getIntent(mContext, FragmentTokenErrorGame.class, bundle);
            mContext.startActivity(intent);
        } else {
            tokenCallback.onFail(code, msg);
        }
        // Recorded for both branches, using the constructor's loginType because the response
        // carries no bean.
        GameRecord.getEventStore().recordLoginFail(ConvertUtil.getLoginTypeTag(loginType), "token", code + ":" + msg);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }
}
