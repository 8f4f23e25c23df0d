package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;

import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

/**
 * 基础的处理 js action 的类
 * 其中主要包含了不同的 action 相同的逻辑
 */
public abstract class BaseActionProcessor<T> implements ActionProcessor {

    @Override
    public void processAction(Context context, String action, ResultCallBack cb) {
        Type type = getParamType();
        T param;
        if (type == null) {
            param = null;
        } else {
            JsActionBean<T> jsAction = JsonUtils.fromJson(action, type);
            if (jsAction == null) {
                Logger.error(getLogTag() + "jsonToObject return null");
                cb.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
                return;
            }
            param = jsAction.getData();
            if (param == null) {
                Logger.error(getLogTag() + "jsAction.getData() is null");
                cb.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
                return;
            }
        }

        handleParam(context, param, cb);
    }

    /**
     * 获取此 Processor 对应的参数类型，例如: 参数为 JsEventParam
     * 则 Type 传 new TypeToken<JsActionBean<JsEventParam>>(){}.getType()
     * 如果不需要参数，则返回 null
     *
     * @return Type
     */
    protected abstract Type getParamType();

    /**
     * 具体的对参数的处理
     *
     * @param context 上下文
     * @param param 传入的参数
     * @param cb actionCallback
     */
    protected abstract void handleParam(Context context, T param, ResultCallBack cb);

    /**
     * log 打印时候使用的tag
     *
     * @return tag
     */
    protected abstract String getLogTag();
}
