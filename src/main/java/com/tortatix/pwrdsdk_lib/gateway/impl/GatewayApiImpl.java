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
    public void init3(Activity activity, InitParam initParam) {
        GWSdkPlatform.getInstance().init(activity, initParam);
    }

    @Override
    public void loginSuccess(Activity activity, String privateChannel) {
        // The value the interface calls userId is passed unchanged to loginSuccessConsume.
        GWSdkPlatform.getInstance().loginSuccessConsume(activity, privateChannel);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void queryProducts(Activity activity, List<String> list, boolean isShowAll, IGWSdkAPICallback.ISdkSkuDetailsCallback gwSdkCallback) {
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, list, isShowAll, gwSdkCallback);
    }

    @Override
    public void consume(Activity activity, String serverOrderId, String googleOrderId, IGWSdkAPICallback.ISdkConsumeCallback gwSdkCallback) {
        // consumeBeforePay receives the store order id before the server order id, the reverse of
        // this method's own parameter order.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, googleOrderId, serverOrderId, gwSdkCallback);
    }

    @Override
    public void pay(Activity activity, String placementId, String serverOrderId, String productId, String quantity, String mOrderType, IGWSdkAPICallback.ISdkPayCallback gwSdkCallback) {
        // doSdkPay receives the server order id before the placement id, the reverse of pay's own
        // parameter order.
        GWSdkPlatform.getInstance().doSdkPay(activity, serverOrderId, placementId, productId, gwSdkCallback);
    }

}
