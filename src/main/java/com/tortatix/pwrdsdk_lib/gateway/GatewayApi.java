/*
 * Interface for driving a payment gateway from an Activity. Callers initialize it with an
 * InitParam and report a login with a user id, then query products, consume and pay. Results of
 * the query, consume and pay calls come back through gateway SDK callback types rather than return
 * values.
 */
package com.tortatix.pwrdsdk_lib.gateway;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;

import java.util.List;

public interface GatewayApi {

    void init(Activity activity, InitParam initParam);

    void loginSuccess(Activity activity, String userId);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void queryProducts(Activity activity, List<String> list, boolean isShowAll, IGWSdkAPICallback.ISdkSkuDetailsCallback gwSdkCallback);

    /**
     * Takes the user id first, then the product id.
     */
    void consume(Activity activity, String userId, String productId, IGWSdkAPICallback.ISdkConsumeCallback gwSdkCallback);

    /**
     * Like consume, this takes the user id before the product id.
     */
    void pay(Activity activity, String userId, String productId, String gatewayOrderId, String roleId, String serverId,IGWSdkAPICallback.ISdkPayCallback gwSdkCallback);

}
