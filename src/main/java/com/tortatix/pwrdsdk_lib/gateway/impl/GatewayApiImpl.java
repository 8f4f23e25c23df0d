package com.tortatix.pwrdsdk_lib.gateway.impl;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.tortatix.pwrdsdk_lib.gateway.GatewayApi;

import java.util.List;

/**
 * Every call is delegated to the GWSdkPlatform singleton.
 */
public class GatewayApiImpl implements GatewayApi {

    @Override
    public void init(Activity activity, InitParam initParam) {
        GWSdkPlatform.getInstance().init(activity, initParam);
    }

    @Override
    public void loginSuccess(Activity activity, String userId) {
        GWSdkPlatform.getInstance().loginSuccessConsume(activity, userId);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void queryProducts(Activity activity, List<String> list, boolean isShowAll, IGWSdkAPICallback.ISdkSkuDetailsCallback gwSdkCallback) {
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, list, isShowAll, gwSdkCallback);
    }

    @Override
    public void consume(Activity activity, String userId, String productId, IGWSdkAPICallback.ISdkConsumeCallback gwSdkCallback) {
        // consumeBeforePay receives the product id before the user id, the reverse of this
        // method's own parameter order.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, productId, userId, gwSdkCallback);
    }

    @Override
    public void pay(Activity activity, String userId, String productId, String gatewayOrderId, String roleId, String serverId, IGWSdkAPICallback.ISdkPayCallback gwSdkCallback) {
        // doSdkPay receives the product id before the user id, the reverse of pay's own parameter
        // order. The role and server ids are not passed on.
        GWSdkPlatform.getInstance().doSdkPay(activity, productId, userId, gatewayOrderId, gwSdkCallback);
    }

}
