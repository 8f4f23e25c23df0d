/*
 * Checks whether a third-party user exists. An exist value of 1 calls onCheckSuccess with the uid,
 * the converted login type, the username and the avatar. A value of 0 calls onCheckIsNull. Errors
 * call onCheckFail.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

/**
 * 验证第三方用户是否存在
 *
 */
public class GameThirdGetInfoObserver extends GameObserver<LoginBean> {
    private IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback checkCallback;


    public GameThirdGetInfoObserver(Context context, IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback checkCallback) {
        super(context);
        this.checkCallback = checkCallback;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        // Any exist value other than 0 or 1 (for example 2) calls neither callback, so the caller
        // gets no answer.
        if (bean.getExist() == 1)
            checkCallback.onCheckSuccess(bean.getUid(), ConvertUtil.convertLoginType(bean.getLoginType()), bean.getUsername(), bean.getAvatar());
        else if (bean.getExist() == 0)
            checkCallback.onCheckIsNull();
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("---GameThirdGetInfoObserver---onError：" + code + msg);
        checkCallback.onCheckFail(code, msg);
    }
}
