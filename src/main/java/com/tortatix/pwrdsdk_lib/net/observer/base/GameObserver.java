/*
 * Base observer that turns a server result into one of two subclass calls. Code 0 passes the
 * result to onSuccess, while any other code, or a null result, reaches onError.
 */
package com.tortatix.pwrdsdk_lib.net.observer.base;

import sdk.base.lib.net.observer.BaseObserver;
import sdk.base.lib.util.Logger;

import android.content.Context;

import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;

public abstract class GameObserver<T> extends BaseObserver<T> {

    public static final String TAG = "---GameObserver---";

    protected GameObserver(Context context) {
        super(context);
    }

    @Override
    public void onNext(StandardBaseResult<T> standardBaseResult) {
        if (standardBaseResult == null) {
            onError(-1, "data from server is null");
            return;
        }
        // Code -1 is reported as a network error and the server's message is dropped. Any other
        // non-zero code is logged and passed on with the server's own code and message.
        switch (standardBaseResult.getCode()) {
            case 0:
                onSuccess(standardBaseResult.getResult());
                break;
            case -1:
                onError(-1, "network error");
                break;
            default:
                Logger.error(TAG + "code : " + standardBaseResult.getCode() + " message : " + standardBaseResult.getMessage());
                onError(standardBaseResult.getCode(), standardBaseResult.getMessage());
                break;
        }
    }
}
