/*
 * Starts an account bind when the page asks for one, and keeps that request's callback in a static
 * field until notifyBindResult answers it with 0 "success"; the action carries no data.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.account.AccountBinder;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;

/**
 * 绑定账号功能模块 js action 处理类
 */
public class BindActionProcessor extends BaseActionProcessor<Object> {
    private static ResultCallBack pendingCallback;

    @Override
    protected void handleParam(Context context, Object param, ResultCallBack cb) {
        // Overwrites any earlier pending callback, so only the latest bind request is ever
        // answered.
        pendingCallback = cb;
        AccountBinder.startBind(context);
    }

    /**
     * 成功后的通知回调
     */
    public static void notifyBindResult() {
        if (pendingCallback != null) {
            pendingCallback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            // Cleared after answering, so a second notify without a new request does nothing.
            pendingCallback = null;
        }

    }

    @Override
    protected String getLogTag() {
        return "---BindActionProcessor---";
    }

    @Override
    protected Type getParamType() {
        return null;
    }
}
