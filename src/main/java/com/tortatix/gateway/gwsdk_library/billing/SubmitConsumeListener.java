/*
 * Receives the result of consuming a purchase after the server has accepted it. It closes the
 * dialog opened in SubmitOrderCallback, records a consumption event, and reports success or the
 * response code to the PayResultListener held by that callback. Consumption runs only after a
 * successful server submit, so a consume failure here reports failure for an order the server
 * already holds.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.tortatix.gateway.gwsdk_library.analytics.EventRecorder;
import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

class SubmitConsumeListener implements GoogleBillingManager.ConsumeCallback {
    /**
     * Order id, purchase, params, context, helper and the listener are all read from this callback
     * rather than copied.
     */
    final SubmitOrderCallback submitOrderCallback;
    final LoadingDialog loadingDialog;

    SubmitConsumeListener(SubmitOrderCallback submitOrderCallback,LoadingDialog loadingDialog) {
        this.submitOrderCallback = submitOrderCallback;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onError(BillingResult billingResult) {
        // The billing response code goes to the listener unmapped; on the pay path it is mapped
        // later in notifyPayFailure.
        LoadingHelper.dismiss(loadingDialog);
        EventRecorder.reportStartConnectionError(submitOrderCallback.context, "consumeAsync start connection fail");
        submitOrderCallback.helper.notifyPurchaseFailure(submitOrderCallback.resultListener, billingResult.getResponseCode());
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        LoadingHelper.dismiss(loadingDialog);
        final int responseCode = billingResult.getResponseCode();
        LogUtil.info("--GooglePayHelper--onConsumeResponse : BillingResponse : " + responseCode);
        String isSuccess = responseCode == BillingClient.BillingResponseCode.OK ? "1" : "0";
        // orderId is empty when the purchase came from consumeAndSubmit.
        EventRecorder.reportDeleteGoogle(submitOrderCallback.context, submitOrderCallback.purchase.getSku(), submitOrderCallback.params.getAppUserId(), submitOrderCallback.orderId, isSuccess, responseCode + "");

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            LogUtil.info("--GooglePayHelper--Consume successfully.");
            // The listener hears of success only when consumption returns OK; any other code is
            // passed on as the failure value.
            submitOrderCallback.helper.notifyPurchaseSuccess(submitOrderCallback.resultListener, submitOrderCallback.orderId, submitOrderCallback.purchase);
        } else {
            LogUtil.error("--GooglePayHelper--Error while consuming.");
            submitOrderCallback.helper.notifyPurchaseFailure(submitOrderCallback.resultListener, responseCode);
        }
    }
}
