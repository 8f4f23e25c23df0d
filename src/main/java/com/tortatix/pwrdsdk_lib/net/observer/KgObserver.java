/*
 * Turns Logger output on or off from a server flag: a kgLog of 1 enables it and any other value
 * disables it. A null result leaves the setting as it was, and errors are only logged.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.bean.KgBean;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

public class KgObserver extends GameObserver<KgBean> {
    public KgObserver(Context context) {
        super(context);
    }


    @Override
    protected void onSuccess(KgBean kgBean) {
        Logger.d("KgObserveronSuccess");
        if(kgBean != null){
            // For example, a kgLog of 0 or 2 turns logging off; only exactly 1 turns it on.
            Logger.setLogEnabled(kgBean.getKgLog() == 1);
        }
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.e("KgObserveronError : "+code+":"+msg);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }
}
