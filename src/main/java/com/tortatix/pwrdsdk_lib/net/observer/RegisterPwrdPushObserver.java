/*
 * Observer for a push-registration request: the result body is ignored, and success or the error
 * code and message are only logged, with no other action on either path.
 */
package com.tortatix.pwrdsdk_lib.net.observer;

import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

public class RegisterPwrdPushObserver extends GameObserver<Object> {

    private static final String TAG = "--RegisterPwrdPushObserver--";

    public RegisterPwrdPushObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(Object o) {
        Logger.debug(TAG + "success");
    }

    @Override
    protected void onError(int code, String message) {
        Logger.error(TAG + "code:" + code + "\tmessage:" + message);
    }
}
