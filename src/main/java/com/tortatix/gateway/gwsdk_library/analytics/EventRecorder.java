/*
 * Records SDK analytics events through DfgaPlatform: initSdk configures the platform with the app,
 * channel and ad identifiers, and each report method puts its arguments into a small string map
 * under fixed keys and passes it, with a fixed event name, to uploadRecord. uploadRecord logs the
 * event and uploads it under task id 10, the same id set in the config built by initSdk.
 */
package com.tortatix.gateway.gwsdk_library.analytics;

import android.app.Activity;
import android.content.Context;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK事件埋点相关
 */

public class EventRecorder {

    /**
     * Builds a DfgaConfig with fixed task id 10, a fixed task version and oversea access type,
     * then registers it on the platform instance; the channel id is the only value that comes from
     * local state.
     */
    public static void initSdk(Activity activity, int appId, String adId, String appsFlyerId, boolean isDebug) {
        int channelId;
        // Any pay type other than 0 maps to channel 1, so channel 0 means pay type exactly 0; for
        // example, pay type 2 gives channel 1.
        if (SdkConfig.getInstance().getPayType(activity) == 0) {
            channelId = 0;
        } else {
            channelId = 1;
        }

        DfgaConfig dfgaConfig = new DfgaConfig.Builder()
                .setTaskId(10)
                .setAppId(appId)
                .setChannelId(channelId)
                .setTaskVersion("2.4.0")
                .setAccessType(AccessType.OVERSEA)
                .setAdId(adId)
                .setAfId(appsFlyerId)
                .setDebugMode(isDebug)
                .builder();
        DfgaPlatform.getInstance().initAppInfo(activity, dfgaConfig);

    }

    /**
     * Each report map is sized to the number of keys it holds; the json string is forwarded
     * unparsed under products.
     */
    public static void reportProductsFetched(Context context, String json) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("products", json);
        uploadRecord(context, "finishGetProductsToGWSDK", params);
    }

    public static void reportInvalidProductId(Context context, String json) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("products", json);
        uploadRecord(context, "invalidProductIdToGWSDK", params);
    }

    public static void reportQueryPurchaseError(Context context, String code) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("error_info", code);
        uploadRecord(context, "queryPurchaseError", params);
    }

    public static void reportQuerySkuDetailsError(Context context, String code) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("error_info", code);
        uploadRecord(context, "querySkuDetailsError", params);
    }

    public static void reportSlowPay(Context context, String productId) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("productid", productId);
        uploadRecord(context, "slowpay", params);
    }

    public static void reportStartConnectionError(Context context, String code) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("error_info", code);
        uploadRecord(context, "startConnection", params);
    }

    /**
     * Uses the same five keys as reportDeleteGoogle, so the two reports differ only in their event
     * name.
     */
    public static void reportPayGoogle(Context context, String productId, String uid, String orderId, String result, String googleCode) {
        HashMap<String, String> params = new HashMap<>(5);
        params.put("productid", productId);
        params.put("uid", uid);
        params.put("orderid", orderId);
        params.put("result", result);
        params.put("googleCode", googleCode);
        uploadRecord(context, "payGoogleToGWSDK", params);
    }

    public static void reportBeginGetProducts(Context context, String skus) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("products", skus);
        uploadRecord(context, "beginGetProductsToGWSDK", params);
    }

    /**
     * Sends the product, user and result but no order id, unlike the pay and delete reports.
     */
    public static void reportConformOrder(Context context, String productId, String uid, String result) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("productid", productId);
        params.put("uid", uid);
        params.put("result", result);
        uploadRecord(context, "conformOrderToGWSDK", params);
    }

    public static void reportDeleteGoogle(Context context, String productId, String uid, String orderId, String result, String googleCode) {
        HashMap<String, String> params = new HashMap<>(5);
        params.put("productid", productId);
        params.put("uid", uid);
        params.put("orderid", orderId);
        params.put("result", result);
        params.put("googleCode", googleCode);
        uploadRecord(context, "deleteGoogleToGWSDK", params);
    }

    public static void reportSupplementOrder(Context context, String productId, String uid) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("productid", productId);
        params.put("uid", uid);
        uploadRecord(context, "supplementOrderToGWSDK", params);
    }


    /**
     * Shared sink for every report method; the null branch swaps in an empty map so that neither
     * the log line nor the upload receives null.
     */
    private static void uploadRecord(Context context, String event, Map<String, String> content) {
        if (content == null) {
            content = new HashMap<>(1);
        }
        LogUtil.debug("--RecordCore--" + event + ":" + content);
        // Uses task id 10, matching the task id set in initSdk's config.
        DfgaPlatform.getInstance().uploadEvent(context, 10, event, content);
    }

}
