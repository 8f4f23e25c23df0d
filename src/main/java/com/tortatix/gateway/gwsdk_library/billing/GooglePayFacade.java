/*
 * Implements PayManager as a lazily created singleton that forwards every call to the
 * GooglePayHelper singleton without changing it. The one exception is doSdkPay, which passes
 * orderId before userId to fit pay's parameter order. init connects billing and registers the
 * purchase-update handler. In the shown code, that handler is the only place that takes the
 * outcome of a launched payment, so it has to be in place before doSdkPay.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.pay.PayManager;

import java.util.List;

public class GooglePayFacade implements PayManager {

    public static GooglePayFacade getInstance() {
        return GooglePayFacadeHolder.instance;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes this single creation thread-safe.
     */
    private static class GooglePayFacadeHolder {
        private static final GooglePayFacade instance = new GooglePayFacade();
    }

    private GooglePayFacade() {

    }

    @Override
    public void init(Context context) {
        GooglePayHelper.getInstance().connect(context);
    }

    @Override
    public void getPurchaseProducts(final Context context, final List<String> productIds, boolean showLoading, final IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        GooglePayHelper.getInstance().queryProducts(context, productIds, showLoading, callback);
    }

    @Override
    public void doSdkPay(final Activity activity, String productId, final String userId, String orderId, final IGWSdkAPICallback.ISdkPayCallback callback) {
        // Arguments are reordered here: the helper takes productId, orderId, userId.
        GooglePayHelper.getInstance().pay(activity, productId, orderId, userId, callback);
    }

    @Override
    public void checkConsumeAndSubmit(Context context, String productId, String userId, boolean showLoading, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        GooglePayHelper.getInstance().consumeAndSubmit(context, productId, userId, showLoading, callback);
    }

    @Override
    public void release() {
        GooglePayHelper.getInstance().release();
    }
}
