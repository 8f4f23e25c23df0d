/*
 * Bridges a JS pay action to the game platform's cash purchase: the parameter bean parsed from the
 * JS action is passed to gameAddCash, and the SDK's asynchronous pay callback is turned into a
 * JSON result string sent back through the ResultCallBack. Each outcome yields one result: 0 for
 * success, -2 for cancel and -1 for failure.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKGamePlatform;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsPayParamBean;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import sdk.base.lib.util.Logger;

import java.lang.reflect.Type;

public class PayActionProcessor extends BaseActionProcessor<JsPayParamBean> {

    @Override
    protected Type getParamType() {
        Type type = new TypeToken<JsActionBean<JsPayParamBean>>() {
        }.getType();
        return type;
    }

    @Override
    protected void handleParam(Context activity, JsPayParamBean paramBean, ResultCallBack callBack) {

        // Returns at once; the result reaches callBack later, from whichever pay callback the SDK
        // invokes. The arguments are positional, so their order must match gameAddCash's
        // signature.
        PwrdSDKGamePlatform.getInstance().gameAddCash(activity,
                paramBean.getProductId(),
                paramBean.getOrderId(),
                paramBean.getRoleId(),
                paramBean.getServiceId(),
                paramBean.getPaySuccessUrl(),
                paramBean.getExtraInfo(),
                new IPwrdSdkAPICallback.IPwrdPayCallback() {
                    @Override
                    public void onPayCancel() {
                        String payCancel = ActivitySdkManager.createJsResultJson(-2, "cancel");
                        Logger.info(getLogTag() + "pay result "+payCancel);
                        callBack.onResult(payCancel);
                    }

                    @Override
                    public void onPayFail(int errorCode, String result) {
                        String resultFailure = ActivitySdkManager.createJsResultJson(-1, "failure");
                        Logger.info(getLogTag() + "pay result "+resultFailure);
                        callBack.onResult(resultFailure);
                    }

                    @Override
                    public void onPaySuccess() {
                        String paySuccess = ActivitySdkManager.createJsResultJson(0, "success");
                        Logger.info(getLogTag() + "pay result "+paySuccess);
                        callBack.onResult(paySuccess);
                    }
                });
    }

    @Override
    protected String getLogTag() {
        return "--PayActionProcessor--";
    }
}
