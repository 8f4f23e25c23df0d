/*
 * Sends payment calls to the server. Each method builds a form field map with NetworkParamsUtil,
 * calls the matching PaymentApi endpoint, wraps the call in a loading transformer and hands the
 * result to a ResultObserver. The request runs on an io thread, while the dialog's show and hide
 * steps and the result run on the main thread. Order creation always shows the dialog, and receipt
 * submission leaves that choice to the caller's isLoading flag.
 */
package com.tortatix.gateway.gwsdk_library.network;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.PurchaseData;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;

import java.util.HashMap;

public class PaymentRequest {


    public static void createGooglePayOrder(Context context,
                                            String orderId,
                                            String userId,
                                            String token,
                                            Product product,
                                            ResultObserver<String> observer) {
        HashMap<String, String> params = NetworkParamsUtil.buildGooglePayParams(
                context,
                orderId,
                userId,
                token,
                product
        );
        // A new factory per call gives this request its own dialog field, so the hide step
        // dismisses the dialog that this call showed.
        NetworkRequestManager.getService()
                .createGooglePayOrder(params)
                .compose(new LoadingTransformerFactory(context).withLoading(true))
                .subscribe(observer);
    }
    public static void createOneStoreOrder(Context context,
                                           String orderId,
                                           String userId,
                                           String token,
                                           Product product,
                                           ResultObserver<String> observer) {
        HashMap<String, String> params = NetworkParamsUtil.buildOneStoreParams(
                context,
                orderId,
                userId,
                token,
                product
        );
        // Same flow as the Google order call, but with the OneStore fields and endpoint.
        NetworkRequestManager.getService()
                .createOneStoreOrder(params)
                .compose(new LoadingTransformerFactory(context).withLoading(true))
                .subscribe(observer);
    }


    /**
     * Google充值后，到服务器验证收据
     */
    public static void submitGooglePurchase(Context context, SubmitParams submitParams, String orderId, Purchase purchase, boolean isLoading, ResultObserver<Object> observer) {
        // The Google receipt map combines the caller's SubmitParams, the order id and the
        // Purchase.
        HashMap<String, String> params = NetworkParamsUtil.buildPurchaseParams(
                context,
                submitParams,
                orderId,
                purchase);
        // With isLoading false no dialog is created, and the hide step does nothing.
        NetworkRequestManager.getService()
                .submitGooglePayReceipt(params)
                .compose(new LoadingTransformerFactory(context).withLoading(isLoading))
                .subscribe(observer);
    }

    /**
     * OneStore充值后，到服务器验证收据
     */
    public static void submitOneStoreReceipt(Context context,
                                             PurchaseData purchaseData,
                                             boolean isLoading,
                                             ResultObserver<Object> observer) {
        // Built from purchaseData alone; unlike the Google path, no SubmitParams is sent.
        HashMap<String, String> params = NetworkParamsUtil.buildOneStorePurchaseParams(
                context,
                purchaseData);
        // Nothing is returned; the outcome reaches the caller only through the observer's
        // onSuccess or onFailure.
        NetworkRequestManager.getService()
                .submitOneStoreReceipt(params)
                .compose(new LoadingTransformerFactory(context).withLoading(isLoading))
                .subscribe(observer);
    }

}
