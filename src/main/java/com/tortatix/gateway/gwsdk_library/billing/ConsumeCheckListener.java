/*
 * Handles the answer to the purchase query started by consumeAndSubmit and settles one leftover
 * in-app purchase. The loading dialog is closed first, then one unconsumed purchase is chosen. A
 * paid purchase goes through the helper's submit-and-consume chain, which reports back through
 * PayAfterConsumeListener. The caller's consume callback gets 1 when that chain succeeds, -1 when
 * the query or the chain fails, and 0 when there is nothing to consume or the purchase is not
 * paid.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.analytics.EventRecorder;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

import java.util.List;

//消费回调监听
class ConsumeCheckListener implements GoogleBillingManager.PurchasesQueryCallback {
    /**
     * PayAfterConsumeListener reads helper and callback directly, which is why these fields are
     * package-visible rather than private.
     */
    final GooglePayHelper helper;
    final LoadingDialog loadingDialog;
    final Context context;
    final IGWSdkAPICallback.ISdkConsumeCallback callback;
    final String productId;
    final String userId;
    final boolean showLoading;

    ConsumeCheckListener(GooglePayHelper helper, LoadingDialog loadingDialog, Context context, IGWSdkAPICallback.ISdkConsumeCallback callback, String productId, String userId, boolean showLoading) {
        this.helper = helper;
        this.loadingDialog = loadingDialog;
        this.context = context;
        this.callback = callback;
        this.productId = productId;
        this.userId = userId;
        this.showLoading = showLoading;
    }

    @Override
    public void onError(BillingResult billingResult) {
        // The dialog shown by consumeAndSubmit is closed on this error path as well, so it never
        // outlives the query.
        LoadingHelper.dismiss(loadingDialog);
        EventRecorder.reportStartConnectionError(context, "checkConsumeAndSubmit-> queryPurchases-> code:" + billingResult.getResponseCode() );
        LogUtil.error("--GooglePayHelper--checkConsumeAndSubmit: code=" + billingResult.getResponseCode() +", message: "+billingResult.getDebugMessage());
        // A failed purchase query counts as a consume failure, reported as -1 and kept apart from
        // the 0 of "nothing to do".
        helper.notifyConsumeFinish(callback, -1);
    }

    @Override
    public void onPurchasesQueried(Purchase.PurchasesResult result) {
        // The dialog is closed before any branch runs; submitOrder may open its own dialog later
        // if showLoading is set.
        LoadingHelper.dismiss(loadingDialog);
        List<Purchase> purchases = result.getPurchasesList();
        LogUtil.info("--GooglePayHelper--checkConsumeAndSubmit： " + purchases);
        if (purchases != null && !purchases.isEmpty()) {
            Purchase checkConsumePurchase = null;
            //消耗未处理的purchase，如果产品id不为空，选择传入产品id对应的purchase
            if (TextUtils.isEmpty(productId)) {
                LogUtil.info("--GooglePayHelper--checkConsumeAndSubmit--初始化消耗开始");
                checkConsumePurchase = purchases.get(0);
            } else {
                // The loop has no break, so when several purchases match productId the last match
                // is used.
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(productId)) {
                        checkConsumePurchase = purchase;
                    }
                }
            }
            if (checkConsumePurchase != null) {
                EventRecorder.reportSupplementOrder(context, checkConsumePurchase.getSku(), userId);
                LogUtil.info("--GooglePayHelper--checkConsumeAndSubmit--消耗purchase:" + checkConsumePurchase.toString());
                int purchaseState = checkConsumePurchase.getPurchaseState();
                // Only a PURCHASED purchase is submitted; a PENDING or unspecified one ends with
                // 0, so it is treated as nothing to consume rather than as an error.
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // 如果没有支付成功（保持回调返回状态），仅支付成功需要消耗
                    SubmitParams submitParams = new SubmitParams(userId);
                    // An empty order id marks this as a supplementary submit; SubmitOrderCallback
                    // logs it differently, and the same empty id goes into the consumption event.
                    helper.submitOrder(context, checkConsumePurchase, "", submitParams, showLoading, new PayAfterConsumeListener(this));
                } else {
                    helper.notifyConsumeFinish(callback, 0);
                }
            } else {
                LogUtil.info("--GooglePayHelper--checkConsumeAndSubmit--支付前消耗：没找到对应的purchase");
                // A product id was given, but no owned purchase had that SKU.
                helper.notifyConsumeFinish(callback, 0);
            }
        } else {
            LogUtil.info("--GooglePayHelper--checkConsumeAndSubmit--没有未消耗purchase");
            helper.notifyConsumeFinish(callback, 0);
        }
    }

}
