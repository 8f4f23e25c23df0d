/*
 * Lets code outside the page report events back to it: a finished bind answers the pending bind
 * request, and a closed center shuts the activity page.
 */
package com.tortatix.pwrdsdk_lib.jsbridge;

import com.tortatix.pwrdsdk_lib.action.processor.BindActionProcessor;
import com.tortatix.pwrdsdk_lib.action.processor.OpenCenterActionProcessor;

/**
 * H5 动作回调管理类
 */
public class ActionCallbacks {

    public static void notifyBindResult() {
        BindActionProcessor.notifyBindResult();
    }

    public static void notifyCenterClosed() {
        OpenCenterActionProcessor.closeUserCenter();
    }
}
