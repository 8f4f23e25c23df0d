/*
 * Fallback payment backend that PayManagerFactory returns when the pay type is unsupported or its
 * store library is not on the classpath. Each method only writes a log line and never invokes the
 * callback it receives, so callers waiting for a product, payment or consume result get no reply.
 */
package com.tortatix.gateway.gwsdk_library.pay;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

import java.util.List;

public class NonePayManager implements PayManager {
    @Override
    public void init(Context context) {
        LogUtil.info("--NonePayManager--init");
    }

    @Override
    public void getPurchaseProducts(Context context, List<String> productIds, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback skuDetailsCallback) {
        LogUtil.error("--NonePayManager--getPurchaseProducts");
    }

    @Override
    public void doSdkPay(Activity activity, String productId, String userId, String orderId, IGWSdkAPICallback.ISdkPayCallback callback) {
        LogUtil.error("--NonePayManager--doSdkPay");
    }

    @Override
    public void checkConsumeAndSubmit(Context context, String productId, String userId, boolean showLoading, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        LogUtil.error("--NonePayManager--checkConsumeAndSubmit");
    }

    @Override
    public void release() {
        LogUtil.info("--NonePayManager--release");
    }
}
