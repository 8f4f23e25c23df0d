/*
 * Implements PayManager for OneStore as a singleton that forwards product queries, purchases and
 * consumption to the OneStorePayHelper singleton. init and release only write debug logs, so no
 * client state is set up or released here.
 */
package com.tortatix.gateway.gwsdk_library.onestore;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.pay.PayManager;

import java.util.List;

public class OneStorePayManager implements PayManager {

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static OneStorePayManager INSTANCE = new OneStorePayManager();
    }

    public static OneStorePayManager getInstance() {
        return OneStorePayManager.SingletonHolder.INSTANCE;
    }

    private OneStorePayManager() { }

    @Override
    public void init(Context context) {
        LogUtil.debug("OneStorePayManager--init");
    }

    @Override
    public void getPurchaseProducts(Context context,
                                    List<String> productIds,
                                    boolean showLoading,
                                    IGWSdkAPICallback.ISdkSkuDetailsCallback sdkSkuDetailsCallback) {
        OneStorePayHelper.getInstance().getPurchaseProducts(context, productIds, showLoading, sdkSkuDetailsCallback);
    }

    @Override
    public void doSdkPay(Activity activity,
                         String productId,
                         String userId,
                         String orderId,
                         IGWSdkAPICallback.ISdkPayCallback sdkPayCallback) {
        // The caller's userId and orderId go with the product id to startPurchase, and the result
        // arrives through sdkPayCallback.
        OneStorePayHelper.getInstance().startPurchase(activity, productId, userId, orderId, sdkPayCallback);
    }

    @Override
    public void checkConsumeAndSubmit(Context context,
                                      String productId,
                                      String userId,
                                      boolean showLoading,
                                      IGWSdkAPICallback.ISdkConsumeCallback sdkConsumeCallback) {
        // checkConsumeAndSubmit maps to consumePurchase, which receives the product id, the user
        // id and the loading flag.
        OneStorePayHelper.getInstance().consumePurchase(context, productId, userId, showLoading, sdkConsumeCallback);
    }

    @Override
    public void release() {
        LogUtil.debug("OneStorePayManager--release");
    }
}
