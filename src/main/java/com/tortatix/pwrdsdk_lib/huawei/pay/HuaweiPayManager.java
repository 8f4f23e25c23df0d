/*
 * Runs Huawei in-app purchases of consumables for the gateway: it looks products up, starts a
 * purchase, has the server confirm the receipt and then consumes it, and in consume mode recovers
 * and consumes purchases still owned. One shared instance holds the current flow's order id,
 * product id, user token, mode and callbacks, so a new pay or consume call replaces those of any
 * flow still running. The payment and resolution screens return through onActivityResult with
 * request codes 6002 and 6001, so the host activity must forward its results here. Pay outcomes
 * are recorded with GameRecord before they reach the pay callback; consume outcomes reach the
 * consume callback as 1, 0 or -1.
 */
package com.tortatix.pwrdsdk_lib.huawei.pay;

import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.PurchaseInfo;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.tortatix.pwrdsdk_lib.gateway.GatewayApi;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为支付
 */

public class HuaweiPayManager implements GatewayApi {

    /**
     * State of the current flow, read later by asynchronous callbacks and onActivityResult; pay
     * sets all three, while checkEnvAndPay sets only productId and userId, and userId holds the
     * access token.
     */
    private String gatewayOrderId = "";
    private String productId = "";
    private String userId = "";
    // Whether the latest environment check was made for a purchase (pay mode) or a consume.
    private boolean envCheckIsPay;

    /**
     * Every caller shares this one instance, so the fields above belong to whichever flow started
     * last.
     */
    public static HuaweiPayManager getInstance(){
        return HuaweiPayManager.InstanceHolder.INSTANCE;
    }

    /**
     * Kept until the next pay or consume call replaces them; the notify methods skip a null
     * callback.
     */
    private IGWSdkAPICallback.ISdkPayCallback payCallback;
    private IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class InstanceHolder{
        static HuaweiPayManager INSTANCE  = new HuaweiPayManager();
    }

    /**
     * Nothing to prepare on init or login, because the IAP client is obtained from the activity on
     * each call.
     */
    @Override
    public void init(Activity activity, InitParam initParam) {

    }

    @Override
    public void loginSuccess(Activity activity, String accessToken) {

    }

    @Override
    public void consume(Activity activity, String accessToken, String productId, IGWSdkAPICallback.ISdkConsumeCallback sdkConsumeCallback) {
        // Reports to sdkConsumeCallback with 1 when a purchase was confirmed and consumed, 0 when
        // none matched, and -1 on any failure.
        startConsume(activity, productId, accessToken, false, sdkConsumeCallback);
    }

    /**
     * 消耗
     */
    private void startConsume(Activity activity, String productId, String accessToken , boolean restore , IGWSdkAPICallback.ISdkConsumeCallback sdkConsumeCallback){
        // Stored before the asynchronous steps start because only notifyConsumeFinish reads it
        // later.
        this.consumeCallback = sdkConsumeCallback;
        // Consume mode passes no gateway order id and isPay false, so every later step reports
        // through notifyConsumeFinish.
        checkEnvAndPay(activity,accessToken,productId,"",false);
    }



    @Override
    public void queryProducts(final Activity activity, final List<String> productIds, boolean isIntrinsic, final IGWSdkAPICallback.ISdkSkuDetailsCallback sdkSkuDetailsCallback) {

        // The start and the outcome of each lookup are recorded using the ids list in its toString
        // form.
        GameRecord.getEventStore().beginGetProductsToHuawei(productIds.toString());
        HuaweiIapApi.queryProductInfo(activity,
                productIds,
                new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult productInfoResult) {
                        // Maps each store product to the gateway Product; ids the store omits
                        // produce no entry.
                        final List<ProductInfo> productInfoList = productInfoResult.getProductInfoList();
                        List<Product> productList = new ArrayList<>();
                        for (ProductInfo productInfo : productInfoList) {
                            Product product = new Product();
                            product.setProductId(productInfo.getProductId());
                            product.setDesc(productInfo.getProductDesc());
                            product.setCurrency(productInfo.getCurrency());
                            // Price is the micro-unit amount as a decimal string, so 6000000
                            // micros becomes "6000000", while symbolPrice keeps the store's
                            // formatted price text.
                            product.setPrice(Long.toString(productInfo.getMicrosPrice()));
                            product.setSymbolPrice(productInfo.getPrice());
                            product.setTitle(productInfo.getProductName());
                            productList.add(product);
                        }
                        // Found and missing ids are recorded before the caller hears the result.
                        logProductQueryResult(productIds,productInfoList);
                        sdkSkuDetailsCallback.onQuerySuccess(productList);
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The code is -1 unless the exception is an IapApiException.
                        int code = getErrorCode(e);

                        GameRecord.getEventStore().recordProductErrorToHuawei(productIds.toString(),Integer.toString(code));
                        sdkSkuDetailsCallback.onQueryFailure(getErrorCode(e));
                    }
                });

    }

    @Override
    public void pay(final Activity activity, final String accessToken, final String productId, final String gateOrderId, final String roleId, final String serverId, IGWSdkAPICallback.ISdkPayCallback payResultCallback) {
        // These values outlive this call: onActivityResult and the later callbacks read them when
        // the payment screen returns.
        this.payCallback = payResultCallback;
        this.gatewayOrderId = gateOrderId;
        this.productId = productId;
        this.userId = accessToken;
        Logger.debug("---HuaweiPayManager---gatewayOrderId:" + gateOrderId);

        final List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        // The product is looked up first so that an id the store does not know fails with -5
        // before any payment screen opens.
        HuaweiIapApi.queryProductInfo(activity, productIds, new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult productInfoResult) {
                List<ProductInfo> productInfoList = productInfoResult.getProductInfoList();
                logProductQueryResult(productIds,productInfoList);
                if(productInfoList.isEmpty()){
                    Logger.error("---HuaweiPayManager---queryProductInfo is isEmpty");
                    notifyPayFailure(-5);
                    return;
                }
                // The payload carries order, user, role and server ids as JSON so they stay
                // attached to the Huawei purchase.
                String developerPayLoad = buildOrderJson(gateOrderId,accessToken,roleId,serverId);
                HuaweiIapApi.createPurchaseIntent(activity,
                        productId,
                        developerPayLoad,
                        new OnSuccessListener<PurchaseIntentResult>() {
                            @Override
                            public void onSuccess(PurchaseIntentResult purchaseIntentResult) {
                                Status status = purchaseIntentResult.getStatus();
                                // Payment can only continue by launching the status resolution;
                                // without one the purchase fails with 60090.
                                if (status.hasResolution()) {
                                    try {
                                        // Request code 6002 is the one onActivityResult matches to
                                        // read the payment result.
                                        status.startResolutionForResult(activity, 6002);
                                    } catch (IntentSender.SendIntentException exp) {
                                        Logger.error("---HuaweiPayManager---start iap is fail");
                                        notifyPayFailure(60090);
                                    }
                                }else {
                                    Logger.error("---HuaweiPayManager---start iap is fail");
                                    notifyPayFailure(60090);
                                }



                            }
                        },
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                notifyPayFailure(getErrorCode(e));
                            }
                        });
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A lookup failure is recorded with the product id and error code, then ends the
                // purchase.
                int code = getErrorCode(e);
                GameRecord.getEventStore().recordNoConsumeErrorToHuawei(productId,Integer.toString(code));
                notifyPayFailure(code);
            }
        });
    }


    /**
     * 校验订单
     * @param isPay 是否为充值过程
     */
    private void verifyOrder(final Activity activity, final String gateOrderId, final PurchaseInfo purchaseInfo, final boolean isPay){
        // Sends the receipt and its signature to the server and consumes the purchase only after
        // the server accepts it; on rejection the purchase is left unconsumed, so a later
        // restoreOwnedPurchases can still find it.
        Logger.debug("---HuaweiPayManager---verifyOrder:orderId:"+ gateOrderId + "purchaseInfo:"+ purchaseInfo.toString());
        LibApiRequests.submitHuaweiOrder(activity,gateOrderId, purchaseInfo.getReceipt(), purchaseInfo.getReceiptSignature(),isPay, new GameObserver<Object>(activity) {
            @Override
            protected String setTag() {
                return activity.toString();
            }

            @Override
            protected void onError(int errorCode, String errorDesc) {
                GameRecord.getEventStore().recordConformOrderToHuawei(productId,userId,"failed",errorDesc);
                // The isPay flag picks which callback ends the flow: pay failure with the server's
                // code, or consume finish with -1.
                if(isPay){
                    notifyPayFailure(errorCode);
                }else {
                    notifyConsumeFinish(-1);
                }
            }

            @Override
            protected void onSuccess(Object o) {
                GameRecord.getEventStore().recordConformOrderToHuawei(productId,userId,"success","");
                consumeOwnedPurchase(activity,purchaseInfo,isPay,gateOrderId);
            }
        });
    }

    /**
     * 消耗商品
     */
    private void consumeOwnedPurchase(final Activity activity, final PurchaseInfo purchaseInfo , final boolean isPay , final String gateOrderId){
        Logger.debug("---HuaweiPayManager---consumeOwnedPurchase start");
        // Consuming removes the item from the owned list, so this runs last and is the step that
        // ends the flow.
        HuaweiIapApi.consumePurchase(activity, purchaseInfo.getReceipt(),
                new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                        GameRecord.getEventStore().recordDeleteToHuawei(productId,userId,gatewayOrderId,"success","");
                        // Success in pay mode passes the gateway order id and receipt to the pay
                        // callback; in consume mode it reports 1.
                        if(isPay){
                            notifyPaySuccess(gateOrderId,purchaseInfo);
                        }else {
                            notifyConsumeFinish(1);
                        }
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        GameRecord.getEventStore().recordDeleteToHuawei(productId,userId,gatewayOrderId,"failed",Integer.toString(getErrorCode(e)));
                        if(isPay){
                            notifyPayFailure(getErrorCode(e));
                        }else {
                            notifyConsumeFinish(-1);
                        }
                    }
                });
    }

    /**
     * 匹配原始单据
     */
    private PurchaseInfo findMatchingPurchase(@NonNull OwnedPurchasesResult ownedPurchasesResult , String productId){
        // Picks the owned purchase to confirm and returns null when nothing fits or either list is
        // missing.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
        List<String> inAppSignature = ownedPurchasesResult.getInAppSignature();
        if(inAppPurchaseDataList == null || inAppSignature == null) return null;
        // With no product id, the first owned purchase is taken whatever its product or state.
        if(TextUtils.isEmpty(productId) && !inAppPurchaseDataList.isEmpty() && !inAppSignature.isEmpty()){
            purchaseInfo.setReceipt(inAppPurchaseDataList.get(0));
            purchaseInfo.setReceiptSignature(inAppSignature.get(0));
            return purchaseInfo;
        }else {
            // Data and signature lists are read at the same index; for example, with productId
            // "gem" and entries for "coin" then "gem" in state 0, the second pair is returned.
            for(int i = 0; i < inAppPurchaseDataList.size(); i++){
                String originReceipt = inAppPurchaseDataList.get(i);
                String receiptSignature = inAppSignature.get(i);
                try {
                    InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(originReceipt);
                    // An entry must have purchase state 0 and the exact product id; the first such
                    // entry wins.
                    if(inAppPurchaseData.getPurchaseState() == 0 && productId.equals(inAppPurchaseData.getProductId())){
                        purchaseInfo.setReceipt(originReceipt);
                        purchaseInfo.setReceiptSignature(receiptSignature);
                        return purchaseInfo;
                    }
                } catch (JSONException e) {
                    // An entry that fails to parse is logged and skipped so that later entries can
                    // still match.
                    Logger.logException("---HuaweiPayManager---",e);
                }
            }
        }

        return null;
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug("---HuaweiPayManager---requestCode:" + requestCode + "  resultCode:"+ resultCode);
        // Request code 6001 returns from the environment resolution launched in checkEnvAndPay.
        if(requestCode == 6001){
            // A missing returnCode defaults to 1 and is treated as failure.
            int returnCode = data.getIntExtra("returnCode", 1);
            if(returnCode == 0){
                // After a successful resolution the check's flow goes on: a purchase with its gateway
                // order id, a consume with an empty one.
                restoreOwnedPurchases(activity,productId,envCheckIsPay ? gatewayOrderId : "",envCheckIsPay);
            }else {
                notifyEnvCheckFailure(envCheckIsPay, returnCode);
            }
        }
        // Request code 6002 returns from the payment screen launched in pay.
        if(requestCode == 6002){
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()){
                case 0:
                    Logger.debug("---HuaweiPayManager---onActivityResult:pay success");
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    PurchaseInfo purchaseInfo = new PurchaseInfo();
                    purchaseInfo.setReceipt(inAppPurchaseData);
                    purchaseInfo.setReceiptSignature(inAppDataSignature);
                    Logger.debug("---HuaweiPayManager---gateOrderId:"+gatewayOrderId);
                    // The order id comes from the field stored by pay, because the intent carries
                    // only the purchase data.
                    verifyOrder(activity,gatewayOrderId, purchaseInfo,true);
                    break;
                // Return codes other than the four handled here reach no callback.
                case 60000:
                    Logger.debug("---HuaweiPayManager---onActivityResult:pay cancel");
                    notifyPayCancel();
                    break;
                case -1:
                    Logger.debug("---HuaweiPayManager---onActivityResult:pay failed");
                    notifyPayFailure(-1);
                    break;
                // The product is already owned, so the flow switches to pay-mode recovery: it
                // finds that owned purchase, confirms it and consumes it.
                case 60051:
                    Logger.debug("---HuaweiPayManager---onActivityResult:product owned");
                    //检查库存
                    checkEnvAndPay(activity,userId,productId,gatewayOrderId,true);
                    break;


            }
        }
    }

    /**
     * 获取订单校验前必须执行的操作
     */
    private void checkEnvAndPay(final Activity activity, final String accessToken, final String productId, final String gateOrderId, final boolean isPay){
        // Stored because the 6001 path in onActivityResult resumes from these fields instead of
        // from parameters.
        this.userId = accessToken;
        this.productId = productId;
        this.envCheckIsPay = isPay;
        HuaweiIapApi.checkEnvReady(activity, new OnSuccessListener<IsEnvReadyResult>(){

            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                // A ready environment goes straight to looking up owned purchases.
                restoreOwnedPurchases(activity,productId,gateOrderId,isPay);
            }
        },new OnFailureListener(){

            @Override
            public void onFailure(Exception e) {
                int code = getErrorCode(e);
                Logger.error("---HuaweiPayManager---is not support:  "+ code);
                // Only status 60050 leads to a resolution attempt; every other code ends the flow
                // at once.
                if(code == 60050){
                    // The cast holds because getErrorCode returns a code other than -1 only for an
                    // IapApiException.
                    IapApiException iapApiException = (IapApiException) e;
                    Status status = iapApiException.getStatus();
                    if(status.hasResolution()){
                        try{
                            // Request code 6001 routes the result to the environment branch of
                            // onActivityResult.
                            status.startResolutionForResult(activity,6001);
                        }catch (IntentSender.SendIntentException ex){
                            Logger.error("---HuaweiPayManager---启动华为支付失败");
                            notifyEnvCheckFailure(isPay, code);
                        }

                    }else {
                        Logger.error("---HuaweiPayManager---启动华为支付失败");
                        notifyEnvCheckFailure(isPay, code);
                    }

                }else {
                    notifyEnvCheckFailure(isPay, code);
                }
            }
        });
    }

    /**
     * 获取未消耗商品数据
     */
    private void restoreOwnedPurchases(final Activity activity, final String productId,final String gateOrderId,final boolean isPay){
        // Finds an owned purchase for productId, records it as a supplemented order, and passes it
        // to verifyOrder under gateOrderId.
        HuaweiIapApi.queryOwnedPurchases(activity, new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                if(ownedPurchasesResult != null){
                    Logger.debug("---HuaweiPayManager---obtainOwnedPurchases:" + ownedPurchasesResult.getInAppPurchaseDataList());
                    PurchaseInfo purchaseInfo = findMatchingPurchase(ownedPurchasesResult, productId);
                    // With no matching purchase, pay mode fails with -1 and consume mode reports
                    // 0.
                    if(purchaseInfo == null){
                        if(isPay){
                            notifyPayFailure(-1);
                        }else {
                            notifyConsumeFinish(0);
                        }
                        return;
                    }
                    GameRecord.getEventStore().supplementOrderToHuawei(productId,userId);
                    verifyOrder(activity,gateOrderId,purchaseInfo,isPay);
                }else {
                    // A null result is handled like a result with no match.
                    if(isPay){
                        notifyPayFailure(-1);
                    }else {
                        notifyConsumeFinish(0);
                    }
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(isPay){
                    notifyPayFailure(getErrorCode(e));
                }else {
                    // only logs the error code
                    getErrorCode(e);

                    notifyConsumeFinish(-1);
                }
            }
        });
    }

    /**
     * 获取华为返回错误码
     */
    private int getErrorCode(Exception throwable){
        // Any exception that is not an IapApiException, including a JSON error, yields -1, and
        // every code is logged.
        int statusCode = -1;
        if (throwable instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) throwable;
            statusCode = iapApiException.getStatusCode();

        }
        Logger.error("---HuaweiPayManager---getHuaweiErrorCode:  "+ statusCode);
        return statusCode;
    }

    /**
     * 根据游戏返回信息构造订单JSON
     */
    private String buildOrderJson(String gateOrderId,String accessToken,String roleId,String serverId){
        // The JSON keys are orderId, userId, roleId and severId, with userId holding the access
        // token.
        JSONObject developerPayLoadJson = new JSONObject();
        try {
            developerPayLoadJson.put("orderId",gateOrderId);
            developerPayLoadJson.put("userId",accessToken);
            developerPayLoadJson.put("roleId",roleId);
            developerPayLoadJson.put("severId",serverId);
        } catch (JSONException e) {
            // If a put fails, the fields added so far are still returned as the payload.
            e.printStackTrace();
        }
        return developerPayLoadJson.toString();
    }






    /**
     * A failed environment check ends the flow it was made for: the purchase in pay mode, the
     * consume otherwise.
     */
    private void notifyEnvCheckFailure(boolean isPay, int errorCode){
        if(isPay){
            notifyPayFailure(errorCode);
        }else {
            notifyConsumeFinish(-1);
        }
    }

    /**
     * 消耗结束回调
     */
    private void notifyConsumeFinish(int consumeState){
        // The state is logged even when no consume callback is set.
        Logger.debug("---HuaweiPayManager---consumeFinish:" + consumeState);
        if(consumeCallback != null){
            consumeCallback.onConsumeFinish(consumeState);
        }
    }

    /**
     * 充值成功回调
     */
    private void notifyPaySuccess(String orderId,PurchaseInfo purchaseInfo){
        // The record uses the stored gatewayOrderId, while the callback receives the orderId
        // argument.
        GameRecord.getEventStore().recordPayToHuawei(productId,userId,gatewayOrderId,"success","");
        if(payCallback != null){
            payCallback.onPaySuccess(orderId,purchaseInfo);
        }
    }

    /**
     * 充值失败回调
     */
    private void notifyPayFailure(int errorCode){
        // Every pay failure is recorded with its code before the callback, including failures from
        // the recovery flow.
        GameRecord.getEventStore().recordPayToHuawei(productId,userId,gatewayOrderId,"failed",Integer.toString(errorCode));
        if(payCallback != null){
            payCallback.onPayFailure(errorCode);
        }
    }

    /**
     * 充值取消回调
     */
    private void notifyPayCancel(){
        // Cancel is recorded and reported separately from failure.
        GameRecord.getEventStore().recordPayToHuawei(productId,userId,gatewayOrderId,"cancel","");
        if(payCallback != null){
            payCallback.onPayCancel();
        }
    }


    /**
     * Records returned and missing ids separately; for example, querying [a, b, c] with a and c
     * returned records [a, c] as found and [b] as invalid.
     */
    private void logProductQueryResult(List<String> queryIds,List<ProductInfo> productInfoList){
        List<String> querySuccessIds = new ArrayList<>();
        List<String> queryFailedIds = new ArrayList<>();

        for(ProductInfo info : productInfoList){
            querySuccessIds.add(info.getProductId());
        }

        if(!querySuccessIds.isEmpty()){

            GameRecord.getEventStore().recordProductsToHuawei(querySuccessIds.toString());
        }

        for(String productId : queryIds){
            // A duplicate id in the query is checked once per occurrence.
            if(!querySuccessIds.contains(productId)){
                queryFailedIds.add(productId);
            }
        }
        if(!queryFailedIds.isEmpty()){
            GameRecord.getEventStore().recordInvalidProductIdToHuawei(queryFailedIds.toString());
        }
    }
}
