/*
 * Observes the server's answer to a submitted Play purchase. On success it records confirmation,
 * opens a loading dialog when showLoading is set, and consumes the purchase token, passing itself
 * to SubmitConsumeListener for the final result. On failure it records the rejection and reports
 * -3 to the listener without consuming. Its fields are the state that SubmitConsumeListener reads.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.tortatix.gateway.gwsdk_library.analytics.EventRecorder;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.network.ResultObserver;
import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

class SubmitOrderCallback extends ResultObserver<Object> {
    final GooglePayHelper helper;
    final String orderId;
    final Context context;
    final Purchase purchase;
    final SubmitParams params;
    final boolean showLoading;
    final GooglePayHelper.PayResultListener resultListener;

    SubmitOrderCallback(GooglePayHelper helper, String orderId, Context context, Purchase purchase, SubmitParams params, boolean showLoading, GooglePayHelper.PayResultListener resultListener) {
        this.helper = helper;
        this.orderId = orderId;
        this.context = context;
        this.purchase = purchase;
        this.params = params;
        this.showLoading = showLoading;
        this.resultListener = resultListener;
    }

    @Override
    public void onSuccess(Object bean) {
        // An empty orderId marks a supplementary submit from the leftover-purchase path, and only
        // the log line differs.
        if ("".equals(orderId)) {
            LogUtil.info("--GooglePayHelper--SubmitOrder onSuccess（补）");
        } else {
            LogUtil.info("--GooglePayHelper--SubmitOrder onSuccess");
        }
        EventRecorder.reportConformOrder(context, purchase.getSku(), params.getAppUserId(), "1");
        // This dialog is closed by SubmitConsumeListener in both of its callbacks.
        LoadingDialog loadingDialog = LoadingHelper.show(context, showLoading);
        helper.billing.consumePurchase(purchase.getPurchaseToken(), new SubmitConsumeListener(this,loadingDialog));
    }

    @Override
    public void onFailure(String msg) {
        EventRecorder.reportConformOrder(context, purchase.getSku(), params.getAppUserId(), "0");
        LogUtil.info("--GooglePayHelper--ConfirmOrder onFail:" + msg);
        // The server message is only logged; the listener always gets -3 for a rejected submit.
        helper.notifyPurchaseFailure(resultListener, -3);
    }
}
