/*
 * Wraps a caller's activity-detail callback so that each outcome (failure, JS action or web close)
 * first clears the shared activity-details busy flag in SdkSessionState and then forwards the same
 * arguments to the wrapped callback, when there is one.
 */
package com.tortatix.pwrdsdk_lib.callback;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

public class ActivityDetailCallbackProxy implements IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback {
    /**
     * May be null; each method then only clears the busy flag and forwards nothing.
     */
    private IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback callback;

    public ActivityDetailCallbackProxy( IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback callback) {
        this.callback = callback;
    }

    /**
     * 重置手机号验证标识
     * */
    private void resetActivityDetailsBusy() {
        SdkSessionState.getInstance().setActivityDetailsBusy(false);
    }

    @Override
    public void onFail(int i, String s) {
        resetActivityDetailsBusy();
        if (callback != null) {
            callback.onFail(i, s);
        }
    }

    @Override
    public void onJsAction(String s) {
        resetActivityDetailsBusy();
        if (callback != null) {
            callback.onJsAction(s);
        }
    }

    @Override
    public void onWebClose() {
        resetActivityDetailsBusy();
        if (callback != null) {
            callback.onWebClose();
        }
    }
}
