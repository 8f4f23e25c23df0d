/*
 * Passes the outcome of a leftover purchase's submit-and-consume chain to the consume callback, as
 * 1 on success or -1 on any failure; the specific failure code is dropped.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import com.android.billingclient.api.Purchase;

class PayAfterConsumeListener implements GooglePayHelper.PayResultListener {
    final ConsumeCheckListener consumeCheckListener;

    PayAfterConsumeListener(ConsumeCheckListener consumeCheckListener) {
        this.consumeCheckListener = consumeCheckListener;
    }

    @Override
    public void onSuccess(String orderId, Purchase purchase) {
        consumeCheckListener.helper.notifyConsumeFinish(consumeCheckListener.callback, 1);
    }

    @Override
    public void onFailure(int result) {
        consumeCheckListener.helper.notifyConsumeFinish(consumeCheckListener.callback, -1);
    }
}
