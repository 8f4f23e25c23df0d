package com.tortatix.gateway.gwsdk_library;

import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.PurchaseInfo;

import java.util.List;

/**
 * Callbacks of the public API.
 */
public interface IGWSdkAPICallback {

    interface ISdkPayCallback {
        void onPaySuccess(String orderId, PurchaseInfo info);

        void onPayFailure(int code);

        void onPayCancel();
    }

    interface ISdkSkuDetailsCallback {
        void onQuerySuccess(List<Product> products);

        void onQueryFailure(int code);
    }

    /**
     * 1: an owned purchase was submitted and consumed; 0: nothing to consume; -1: failure.
     * Callers implement onConsumeResult; the SDK reports through onConsumeFinish.
     */
    interface ISdkConsumeCallback {
        void onConsumeResult(int code);

        default void onConsumeFinish(int code) {
            onConsumeResult(code);
        }
    }

    interface ISdkOrderCallback {
        void onOrderSuccess(String result);

        void onOrderFailure(String error);
    }
}
