/*
 * Opens a URL from the page in a game popup through the UI platform. It answers 0 at once, without
 * waiting for the popup to load or report back.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsOpenWebParam;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;

/**
 * 游戏打开弹窗页面功能模块 js action 处理类
 */
public class OpenWebActionProcessor extends BaseActionProcessor<JsOpenWebParam> {

    @Override
    protected Type getParamType() {
        return new TypeToken<JsActionBean<JsOpenWebParam>>(){}.getType();
    }

    @Override
    protected void handleParam(Context context, JsOpenWebParam param, ResultCallBack cb) {
        // The navigation bar is requested only when isNeedNavigationBar equals 1; any other value,
        // for example 0 or 2, passes false. The cast needs an Activity context.
        PwrdSDKUIPlatform.getInstance().openUrlByGame((Activity) context, param.getUrl(), param.getIsNeedNavigationBar() == 1);
        cb.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
    }

    @Override
    protected String getLogTag() {
        return "-OpenWebActionProcessor-";
    }

}
