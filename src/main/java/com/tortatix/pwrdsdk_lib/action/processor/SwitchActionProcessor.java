/*
 * Handles a JS switch-account action by starting the platform's account switch and closing the
 * hosting activity; the action takes no parameters.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import sdk.base.lib.util.Logger;

import java.lang.reflect.Type;

public class SwitchActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected void handleParam(Context context, Object paramBean, final ResultCallBack callBack) {
        // No result is sent through callBack here; the activity is closed right after the switch
        // is started.
        PwrdSDKUIPlatform.getInstance().uiSwitchAccount(context);
        Logger.info("---SwitchActionProcessor---processAction, onResult call success to js");
        ActivitySdkManager.closeActivity();
    }

    @Override
    protected Type getParamType() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return "---SwitchActionProcessor---";
    }
}
