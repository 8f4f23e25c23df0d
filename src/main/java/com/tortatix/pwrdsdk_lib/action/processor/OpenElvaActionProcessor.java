/*
 * Opens the AIHelp Elva support screen for a page request. The base class parses the action into a
 * JsElvaParam, and handleParam passes its role id, role name and server id to the UI platform. The
 * page is answered with 0 or -1 only when the platform reports success or failure.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsElvaParam;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;

/**
 * AIHelp Elva 客服功能模块 js action 处理类
 */
public class OpenElvaActionProcessor extends BaseActionProcessor<JsElvaParam> {

    @Override
    protected Type getParamType() {
        return new TypeToken<JsActionBean<JsElvaParam>>(){}.getType();
    }

    @Override
    protected void handleParam(Context context, JsElvaParam elvaParam, ResultCallBack cb) {
        // When the action arrives through the listener set in ActivitySdkManager, the context is
        // the Activity first given to openActivity, so the cast holds. Any other caller of
        // handleJsAction must pass an Activity.
        PwrdSDKUIPlatform.getInstance().openAIHelpElva((Activity) context, elvaParam.getRoleId(), elvaParam.getRoleName(), elvaParam.getServerId(), new IPwrdSdkAPICallback.IOpenAIHelpCallback() {
            @Override
            public void onOpenFail() {
                cb.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onOpenSuccess() {
                cb.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }
        });
    }

    @Override
    protected String getLogTag() {
        return "-OpenElvaActionProcessor-";
    }


}
