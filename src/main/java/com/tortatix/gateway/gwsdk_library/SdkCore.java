/*
 * Singleton entry point that checks SDK initialization and sends each public operation to the
 * payment backend for the configured pay type. init validates its parameters, fills SdkConfig,
 * chooses the server address and initializes the chosen PayManager, and only then marks the SDK as
 * ready. The other operations return after a toast and a log while it is not ready. Each call
 * resolves its PayManager again through PayManagerFactory, so a later setPayType changes which
 * backend is used. createOrder is the exception: it picks the Google or OneStore order request
 * from its own payType argument.
 */
package com.tortatix.gateway.gwsdk_library;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.tortatix.gateway.gwsdk_library.util.DeviceInfoUtil;
import com.tortatix.gateway.gwsdk_library.util.DebugUtil;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.util.UrlUtil;
import com.tortatix.gateway.gwsdk_library.network.NetworkRequestManager;
import com.tortatix.gateway.gwsdk_library.network.PaymentRequest;
import com.tortatix.gateway.gwsdk_library.network.ResultObserver;
import com.tortatix.gateway.gwsdk_library.analytics.EventRecorder;
import com.tortatix.gateway.gwsdk_library.pay.PayManager;
import com.tortatix.gateway.gwsdk_library.pay.PayManagerFactory;

import java.util.List;

public class SdkCore {
    private static final SdkCore instance = new SdkCore();
    /**
     * Set true only at the end of a fully successful init; any failed init sets it back to false,
     * so a second bad init call disables an SDK that was ready.
     */
    private boolean initialized = false;


    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return instance;
    }


    /**
     * The method name is joined directly to the message, for example "getPurchaseProducts" gives
     * "getPurchaseProductsGateWaySdk initialization fail".
     */
    private boolean checkInitialized(Context context, String methodName) {
        if (!initialized) {
            String errorMessage = "GateWaySdk initialization fail";
            Toast.makeText(context, methodName + errorMessage, Toast.LENGTH_SHORT).show();
            LogUtil.error("CorePlatform---" + methodName + "--" + errorMessage);
        }
        return initialized;
    }

    void release(Context context) {
        // Uses the pay type current at release time, so the backend released is the one active now
        // and the stored pay callback is dropped afterwards.
        PayManager platform = PayManagerFactory.create(SdkConfig.getInstance().getPayType(context));
        platform.release();
        SdkConfig.getInstance().clearPayCallback();
    }

    void init(Activity activity, final InitParam initParam) {
        if (activity == null || initParam == null) {
            initialized = false;
            String errorMessage = "activity or initParam can't be null !";
            // When only initParam is null the activity is still usable, so a toast is shown; a
            // null activity fails silently.
            if (activity != null) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Analytics starts before the deviceId and URL checks, so it still runs when init later
        // fails.
        EventRecorder.initSdk(activity, initParam.getAppId(), initParam.getAdId(), initParam.getAfId(), initParam.isDebug());

        if (TextUtils.isEmpty(initParam.getDeviceId())) {
            initialized = false;
            String errorMsg = "GateWaySDk init fail:deviceId can't be null or empty!";
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Fails only when both the URL and the region are missing; either one on its own is
        // enough.
        if (TextUtils.isEmpty(initParam.getUrl()) && initParam.getRegionType() == null) {
            initialized = false;
            String errorMsg = "GateWaySDk init fail:URL can't be null or empty.";
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtil.setTag("GateWaySDK");
        // Logging follows the debug flag from here on, so earlier failures in init are not logged.
        LogUtil.setEnabled(initParam.isDebug());

        SdkConfig.getInstance().setAppId(String.valueOf(initParam.getAppId()));
        SdkConfig.getInstance().setPrivateKey(initParam.getPrivateKey());
        SdkConfig.getInstance().setDeviceId(initParam.getDeviceId());
        // The application context is stored rather than the activity, so SdkConfig keeps no
        // reference to the activity.
        SdkConfig.getInstance().setContext(activity.getApplicationContext());

        // A non-empty URL takes precedence over the region; the region is used only when the URL
        // is empty.
        if (TextUtils.isEmpty(initParam.getUrl())) {
            NetworkRequestManager.setRegion(initParam.getRegionType());
        } else {
            NetworkRequestManager.setBaseUrl(UrlUtil.parse(initParam.getUrl()));
        }

        // The pay manager initializes before the flag is set, so any work it starts may still be
        // running when init returns.
        PayManager platform = PayManagerFactory.create(SdkConfig.getInstance().getPayType(activity));
        platform.init(activity);
        initialized = true;
    }

    int getPayType(Context context) {
        return SdkConfig.getInstance().getPayType(context);
    }

    void setDebug(boolean isDebug) {
        DebugUtil.setDebug(isDebug);
    }

    AndroidDeviceInfo getDeviceInfo(Context context) {
        return DeviceInfoUtil.getDeviceInfo(context);
    }

    void getPurchaseProducts(Context context, List<String> productIds, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback skuDetailsCallback) {
        if (!checkInitialized(context, "getPurchaseProducts")) {
            return;
        }

        PayManager payManager = PayManagerFactory.create(SdkConfig.getInstance().getPayType(context));
        payManager.getPurchaseProducts(context, productIds, showLoading, skuDetailsCallback);
    }

    void doSdkPay(Activity activity, String productId, String userId, String orderId, IGWSdkAPICallback.ISdkPayCallback callback) {
        if (!checkInitialized(activity, "doSdkOrder")) {
            return;
        }

        PayManager platform = PayManagerFactory.create(SdkConfig.getInstance().getPayType(activity));
        platform.doSdkPay(activity, productId, userId, orderId, callback);
    }

    void consumeBeforePay(Context context, String productId, String userId, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        if (!checkInitialized(context, "consumeBeforePay")) {
            return;
        }

        LogUtil.info("CorePlatform---consume before pay!");
        PayManager platform = PayManagerFactory.create(SdkConfig.getInstance().getPayType(context));
        platform.checkConsumeAndSubmit(context, productId, userId, true, consumeCallback);
    }

    /**
     * Consumes with showLoading false and no callback, so the caller gets no result.
     */
    void loginSuccessConsume(Context context, String userId) {
        if (!checkInitialized(context, "loginSuccessConsume")) {
            return;
        }
        LogUtil.info("CorePlatform---loginSuccessConsume");
        PayManager platform = PayManagerFactory.create(SdkConfig.getInstance().getPayType(context));
        platform.checkConsumeAndSubmit(context, "", userId, false, null);
    }

    void setLogEnabled(boolean isEnable) {
        LogUtil.setEnabled(isEnable);
    }

    void setPayType(int payType) {
        SdkConfig.getInstance().setPayType(payType);
    }

    void createOrder(Context context, int payType, String orderId, String userId, String token, Product product, final IGWSdkAPICallback.ISdkOrderCallback orderCallback) {
        if (!checkInitialized(context, "doSdkOrder")) {
            return;
        }
        // Switches on the argument rather than SdkConfig: 0 creates a Google order, 1 a OneStore
        // order; any other value only logs, and orderCallback is never called.
        switch (payType) {
            case 0:
                // 创建google订单
                PaymentRequest.createGooglePayOrder(context, orderId, userId, token, product, new ResultObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Assumes the observer delivers a String; any other type throws
                        // ClassCastException.
                        LogUtil.info("CorePlatform---createGoogleOrder onSuccess, result is: " + result);
                        // The order callback is optional; a null callback means the result is only
                        // logged.
                        if (orderCallback != null) {
                            orderCallback.onOrderSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.error("CorePlatform---createGoogleOrder onFailure: " + error);
                        if (orderCallback != null) {
                            orderCallback.onOrderFailure(error);
                        }
                    }
                });
                break;
            case 1:
                // 创建oneStore订单
                PaymentRequest.createOneStoreOrder(context, orderId, userId, token, product, new ResultObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.info("CorePlatform---createOneStoreOrder onSuccess, result is: " + result);
                        if (orderCallback != null) {
                            orderCallback.onOrderSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.error("CorePlatform---createOneStoreOrder onFailure: " + error);
                        if (orderCallback != null) {
                            orderCallback.onOrderFailure(error);
                        }
                    }
                });
                break;
            default:
                LogUtil.error("CorePlatform---doSDKOrder don't support payType");
        }
    }


}
