/*
 * Handles a third-party login result. A non-null bean either starts recovery for a client-deleted
 * account or logs in and records success, tagged by the bean's login type. Errors go to the
 * session's global login callback and are recorded under the login type passed to the constructor.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

public class GameThirdLoginObserver extends GameObserver<LoginBean> {
    /**
     * Used only in onError, where no bean exists to supply the login type.
     */
    private int loginType;

    public GameThirdLoginObserver(Context context, int loginType) {
        super(context);
        this.loginType = loginType;
    }


    @Override
    protected void onSuccess(LoginBean bean) {
        // A null result is ignored, so no callback or record happens.
        if (bean != null) {
            if (bean.getClientDeleted() == 1) {
                LoginAssistPlatform.startAccountRecovery(mContext, bean);
            } else {
                LoginAssistPlatform.loginWithBean(mContext, bean);
                GameRecord.getEventStore().recordLoginSuccess(ConvertUtil.getLoginTypeTag(bean.getLoginType()),bean.getUid(),"user");
            }
        }
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("--GameThirdLoginObserver--:onError:" + code + msg);
        // Failure is reported through the session-wide login callback with the stored nickname,
        // not a callback passed to this observer.
        SdkSessionState.getInstance().getLoginCallback().onLoginFail(code, msg, SdkSessionState.getInstance().getNickname());
        GameRecord.getEventStore().recordLoginFail(ConvertUtil.getLoginTypeTag(loginType),"user",code+":"+msg);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

}
