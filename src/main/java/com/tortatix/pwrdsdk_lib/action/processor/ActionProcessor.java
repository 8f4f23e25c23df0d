package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import sdk.base.lib.util.Logger;

/**
 * JS回调的 action 处理类
 */
public interface ActionProcessor {

    /**
     * 默认的处理逻辑，在未找到对应的 Processor 时使用
     */
    ActionProcessor defaultProcessor = ActionProcessor::defaultProcess;

    /**
     * 处理 js action
     *
     * @param context 上下文
     * @param action  js action 及参数
     * @param back     action 处理完毕时的回调
     */
    void processAction(Context context, String action, ResultCallBack back);

    /**
     * 默认的处理流程 将数据交给 IPwrdGetActivityDetailCallback 处理
     *
     * @param context Context
     * @param action  js 传入的数据
     * @param back     action 处理完毕时的回调
     */
    static void defaultProcess(Context context, String action, ResultCallBack back) {
        IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback callback = SdkSessionState.getInstance().getActivityDetailCallback();
        if (callback != null) {
            Logger.debug("IProcessor Default processAction : detailCallback.onJsAction");
            callback.onJsAction(action);
        }
    }
}
