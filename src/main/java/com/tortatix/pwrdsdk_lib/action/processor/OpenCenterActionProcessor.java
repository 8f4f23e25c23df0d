/*
 * Opens the user center for the page and relays the result. handleParam asks the UI platform to
 * show the center, then answers cb with 0 on onOpenSuccess or -1 on onOpenFail, so the reply waits
 * for the platform. The static closeUserCenter closes the activity page and is reached through
 * ActionCallbacks.notifyCenterClosed.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;

import sdk.base.lib.util.Logger;

/**
 * 打开用户中心功能模块 js action 处理类
 */
public class OpenCenterActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected Type getParamType() {
        // null makes the base class skip parsing and pass a null param, since this action has no
        // data.
        return null;
    }

    @Override
    protected void handleParam(Context context, Object param, ResultCallBack cb) {
        PwrdSDKUIPlatform.getInstance().userCenterByPwrdView(context, new IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback() {
            @Override
            public void onOpenFail() {
                Logger.error("---OpenCenterActionProcessor---processAction onOpenFail");
                cb.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onOpenSuccess() {
                Logger.debug("---OpenCenterActionProcessor---processAction onOpenSuccess");
                cb.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }
        });
    }

    @Override
    protected String getLogTag() {
        return "---OpenCenterActionProcessor---";
    }

    /**
     * 关闭活动页面
     */
    public static void closeUserCenter() {
        // Closes the ActivitySDK page itself; this class keeps no state of its own for the open
        // center.
        ActivitySdkManager.closeActivity();
    }
}
