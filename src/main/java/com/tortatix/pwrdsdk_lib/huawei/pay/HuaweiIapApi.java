/*
 * Thin wrappers over the Huawei IAP client: each method builds one request, starts it through
 * Iap.getIapClient(activity), and attaches the caller's success and failure listeners to the
 * returned task. Owned-purchase, product and purchase-intent requests all set the consumable
 * in-app price type. The methods return at once, and results arrive only through the listeners,
 * which HuaweiPayManager supplies.
 */
package com.tortatix.pwrdsdk_lib.huawei.pay;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import java.util.List;

import org.json.JSONException;

/**
 * 华为支付sdk api
 */
public class HuaweiIapApi {



    /**
     * Asks whether IAP can be used from this activity; the failure listener receives the exception
     * whose status code the caller inspects.
     */
    public static void checkEnvReady(Activity activity , OnSuccessListener<IsEnvReadyResult> onSuccessListener , OnFailureListener onFailureListener){
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }


    /**
     * Lists owned consumables; the result carries purchase data and signatures as two lists that
     * the caller reads index by index.
     */
    static void queryOwnedPurchases(Activity activity , OnSuccessListener<OwnedPurchasesResult> onSuccessListener
    , OnFailureListener onFailureListener){
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    /**
     * The ids are sent as given; ids the store does not return are later logged as invalid by
     * HuaweiPayManager.
     */
    static void queryProductInfo(Activity activity , List<String> productIds , OnSuccessListener<ProductInfoResult> onSuccessListener
            , OnFailureListener onFailureListener){
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        productInfoReq.setProductIds(productIds);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(productInfoReq);
        task.addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    /**
     * The developer payload travels with the purchase, and the result's status holds the
     * resolution the caller must launch to show the payment screen.
     */
    static void createPurchaseIntent(Activity activity , String productId , String developerPayload , OnSuccessListener<PurchaseIntentResult> onSuccessListener
            , OnFailureListener onFailureListener){
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setDeveloperPayload(developerPayload);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

    /**
     * Consumes the purchase described by a raw purchase-data JSON string; only the purchase token
     * parsed from it is sent.
     */
    static void consumePurchase(Activity activity , String originReceipt , OnSuccessListener<ConsumeOwnedPurchaseResult> onSuccessListener
            , OnFailureListener onFailureListener){

        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(originReceipt);
             purchaseToken = inAppPurchaseData.getPurchaseToken();
        } catch (JSONException e) {
            // A receipt that is not valid JSON goes to the failure listener, and the return stops
            // an empty token from being sent.
            onFailureListener.onFailure(e);
            return;
        }
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }

}
