package com.tortatix.gateway.gwsdk_library.pay;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;

import java.util.List;

/**
 * One payment store behind the SDK. PayManagerFactory picks the implementation by pay type.
 */
public interface PayManager {


    /**
     * 初始化支付平台
     *
     * @param context 上下文
     */
    void init(Context context);


    /**
     * 获取指定商品信息.
     *
     * @param context 上下文信息
     * @param productIds 商品数组
     */
    void getPurchaseProducts(Context context, List<String> productIds, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback);


    /**
     * 拉起支付.
     *
     * @param activity    activity
     * @param productId   商品id
     * @param userId      用户id
     * @param orderId     订单号
     * @param callback    支付回调
     */
    void doSdkPay(Activity activity, String productId, String userId, String orderId, IGWSdkAPICallback.ISdkPayCallback callback);

    /**
     * 检查并消耗已购买的商品.
     */
    void checkConsumeAndSubmit(Context context, String productId, String userId, boolean showLoading, IGWSdkAPICallback.ISdkConsumeCallback callback);

    /**
     * 释放支付平台资源
     */
    void release();
}
