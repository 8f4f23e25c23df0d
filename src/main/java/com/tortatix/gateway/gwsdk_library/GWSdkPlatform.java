package com.tortatix.gateway.gwsdk_library;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;

import java.util.List;

/**
 * Public API of the payment gateway. Every call goes to SdkCore.
 */
public class GWSdkPlatform {
    private static final GWSdkPlatform instance = new GWSdkPlatform();

    private GWSdkPlatform() {
    }

    public static GWSdkPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, InitParam initParam) {
        SdkCore.getInstance().init(activity, initParam);
    }

    /** Silently submits and consumes the first owned purchase after login. */
    public void loginSuccessConsume(Context context, String userId) {
        SdkCore.getInstance().loginSuccessConsume(context, userId);
    }

    public void getPurchaseProducts(Context context, List<String> productIds, boolean showLoading,
                                    IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        SdkCore.getInstance().getPurchaseProducts(context, productIds, showLoading, callback);
    }

    /** Submits and consumes an owned purchase of productId before a new pay starts. */
    public void consumeBeforePay(Context context, String productId, String userId,
                                 IGWSdkAPICallback.ISdkConsumeCallback callback) {
        SdkCore.getInstance().consumeBeforePay(context, productId, userId, callback);
    }

    /** orderId is the gateway order id the account server gave for this purchase. */
    public void doSdkPay(Activity activity, String productId, String userId, String orderId,
                         IGWSdkAPICallback.ISdkPayCallback callback) {
        SdkCore.getInstance().doSdkPay(activity, productId, userId, orderId, callback);
    }

    public AndroidDeviceInfo getGWAndroidDeviceInfo(Context context) {
        return SdkCore.getInstance().getDeviceInfo(context);
    }
}
