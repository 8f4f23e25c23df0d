/*
 * Sends a tracking event from the page to the UI platform's AD tracking call. The base class
 * parses the action into a JsEventParam. This class answers -1 if the event name is empty;
 * otherwise it tracks the event and answers 0 at once, without waiting for any outcome from the
 * tracker.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsEventParam;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;
import java.util.HashMap;

import sdk.base.lib.util.Logger;

/**
 * AD 埋点功能模块 js action 处理类
 */
public class EventADActionProcessor extends BaseActionProcessor<JsEventParam> {

    @Override
    protected Type getParamType() {
        return new TypeToken<JsActionBean<JsEventParam>>(){}.getType();
    }

    @Override
    protected void handleParam(Context context, JsEventParam eventParam, ResultCallBack cb) {
        // TextUtils.isEmpty is true for both null and "", so either one gives the parameter-error
        // reply and nothing is tracked.
        if (TextUtils.isEmpty(eventParam.getEventName())) {
            Logger.error("-EventADActionProcessor-eventName is empty");
            cb.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }

        // The info map is copied into a new HashMap, so the tracker gets its own map rather than
        // the bean's.
        PwrdSDKUIPlatform.getInstance().trackEventAD(context, eventParam.getEventName(), new HashMap<>(eventParam.getInfo()));
        cb.onResult(ActivitySdkManager.createJsResultJson(0, "success"));

    }

    @Override
    protected String getLogTag() {
        return "-EventADActionProcessor-";
    }

}
