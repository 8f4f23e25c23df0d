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
     * @param codes   商品数组
     */
    void getPurchaseProducts(Context context, List<String> codes, boolean type, IGWSdkAPICallback.ISdkSkuDetailsCallback callback);


    /**
     * 拉起支付.
     *
     * @param activity    activity
     * @param productType 商品类型
     * @param productCode 商品代码
     * @param productId   商品id
     * @param callback    支付回调
     */
    void doSdkPay(Activity activity, String productType, String productCode, String productId, IGWSdkAPICallback.ISdkPayCallback callback);

    /**
     * 检查并消耗已购买的商品.
     */
    void checkConsumeAndSubmit(Context context, String productType, String productCode, boolean needSubmit, IGWSdkAPICallback.ISdkConsumeCallback callback);

    /**
     * 释放支付平台资源
     */
    void release();
}
