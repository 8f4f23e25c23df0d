/*
 * Runs Play Billing for in-app products: product queries, one payment at a time, and the chain
 * that submits a paid purchase to the server and then consumes it. pay records the Order, stores
 * the caller's callback in SdkConfig, looks up the SKU and launches the purchase flow. The result
 * arrives in the handler registered by connect, which routes it by response code to
 * handlePurchases, to cancellation or to the owned-item lookup. Paid purchases go through
 * submitOrder, then SubmitOrderCallback, then SubmitConsumeListener, and end in notifyPaySuccess
 * or notifyPayFailure. consumeAndSubmit reuses the same submit-and-consume chain for leftover
 * purchases and reports through a separate consume callback.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.analytics.EventRecorder;
import com.tortatix.gateway.gwsdk_library.bean.Order;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.PurchaseInfo;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.network.PaymentRequest;
import com.tortatix.gateway.gwsdk_library.pay.PayError;
import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GooglePayHelper {
    /**
     * This flag is set in pay and cleared only in notifyPayFailure, notifyPaySuccess and
     * notifyPayCancel; while it is true, pay returns at once.
     */
    private boolean paying;
    /**
     * Package-visible because SubmitOrderCallback consumes through helper.billing.
     */
    GoogleBillingManager billing = GoogleBillingManager.getInstance();
    /**
     * Holds the payment in progress and is replaced on each accepted pay call. The update handler,
     * handlePurchased and queryOwnedItems read its product, user and order ids from here.
     */
    private Order order;

    public static GooglePayHelper getInstance() {
        return GooglePayHelperHolder.instance;
    }

    private static class GooglePayHelperHolder {
        private static final GooglePayHelper instance = new GooglePayHelper();
    }

    private GooglePayHelper() {

    }

    /**
     * 查询已拥有（已支付未消耗）的订单
     */
    private void queryOwnedItems(final Context context) {
        // Used when Play reports the item as already owned. The first owned purchase whose SKU
        // equals the current order's product is selected, thanks to the break. It then goes the
        // same way as a fresh result: PENDING to handlePendingPurchase, PURCHASED to a recovered
        // submit, and any other state to -1000. When no purchase matches, 110 is reported. Every
        // code passes through PayError mapping in notifyPayFailure.
        billing.queryPurchases(BillingClient.SkuType.INAPP, new GoogleBillingManager.PurchasesQueryCallback() {
            @Override
            public void onPurchasesQueried(Purchase.PurchasesResult result) {
                List<Purchase> purchases = result.getPurchasesList();
                LogUtil.info("--GooglePayHelper--handleItemHadOwned: " + purchases);
                Purchase ownedPurchase = null;
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equals(order.getProductId())) {
                            ownedPurchase = purchase;
                            break;
                        }
                    }
                }
                if (ownedPurchase != null) {
                    int state = ownedPurchase.getPurchaseState();
                    //订单支付处理中
                    switch (state) {
                        case Purchase.PurchaseState.PENDING:
                            handlePendingPurchase(context, ownedPurchase, true);
                            break;
                        case Purchase.PurchaseState.PURCHASED:
                            handlePurchased(context, ownedPurchase, true);
                            break;
                        case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        default:
                            notifyPayFailure(-1000);
                            break;
                    }
                } else {
                    notifyPayFailure(110);
                }
            }

            @Override
            public void onError(BillingResult result) {
                // A failed lookup ends the payment with the raw billing response code.
                EventRecorder.reportStartConnectionError(context, "handleItemHadOwned-> queryPurchases-> code:" + result.getResponseCode());
                notifyPayFailure(result.getResponseCode());
            }
        });
    }

    /**
     * isRecovered only adds the supplement-order event; both cases submit with the current order's
     * id and user. No loading dialog is shown, and the listener turns the chain result into
     * notifyPaySuccess or notifyPayFailure.
     */
    private void handlePurchased(Context context, Purchase purchase, boolean isRecovered) {
        if (isRecovered) {//补单
            EventRecorder.reportSupplementOrder(context, purchase.getSku(), order.getUserId());
        }
        SubmitParams submitParams = new SubmitParams(order.getUserId());
        submitOrder(context, purchase, order.getOrderId(), submitParams, false, new PayResultListener() {
            @Override
            public void onSuccess(String orderId, Purchase purchase) {
                notifyPaySuccess(orderId, purchase);
            }

            @Override
            public void onFailure(int result) {
                notifyPayFailure(result);
            }
        });
    }

    /**
     * Hands teardown to the billing manager.
     */
    public void release() {
        billing.destroy();
    }

    public void connect(final Context context) {
        // Registers the single handler through which payment results come back; a billing error
        // ends any payment in progress with that response code.
        billing.init(context, new GoogleBillingManager.PurchaseUpdateCallback() {
            @Override
            public void onError(BillingResult result) {
                notifyPayFailure(result.getResponseCode());
            }

            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                final int responseCode = result.getResponseCode();
                // The analytics event marks success as "1" only for response code OK, and sends
                // the raw code as text alongside it.
                String isSuccess = responseCode == BillingClient.BillingResponseCode.OK ? "1" : "0";
                EventRecorder.reportPayGoogle(context, order.getProductId(), order.getUserId(), order.getOrderId(), isSuccess, responseCode + "");
                LogUtil.info("--GooglePayHelper--google pay result: code=" + responseCode);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        handlePurchases(context, purchases);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        notifyPayCancel();
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        // A product that is already owned is looked up and completed instead of
                        // failing at once, so an earlier paid but unconsumed purchase of the same
                        // product can still finish this payment.
                        queryOwnedItems(context);
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    // The listed codes and any unknown code all end as a failure with the raw
                    // code.
                    default:
                        notifyPayFailure(responseCode);
                        break;
                }
            }
        });
    }

    /**
     * Only the first purchase in the update is handled. An absent list, an empty list or a null
     * first element ends with -6.
     */
    private void handlePurchases(Context context, List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty() || purchases.get(0) == null) {
            notifyPayFailure(-6);
            return;
        }
        // 根据purchases返回值的purchaseToken做消耗
        Purchase purchase = purchases.get(0);
        //订单支付处理中
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                handlePurchased(context, purchase, false);
                break;
            case Purchase.PurchaseState.PENDING:
                handlePendingPurchase(context, purchase, false);
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default:
                notifyPayFailure(-1000);
                break;
        }
    }

    private void handlePendingPurchase(Context context, Purchase purchase, boolean isRecovered) {
        // A pending payment is not waited for: after the slow-pay event it is reported as failure
        // 111.
        EventRecorder.reportSlowPay(context, purchase.getSku());
        notifyPayFailure(111);
    }

    /**
     * paying is cleared first so a new pay can start. The raw code is mapped through PayError, and
     * the callback receives error.code, which need not equal the input. The callback is the one
     * pay stored in SdkConfig, and it is skipped when absent.
     */
    public void notifyPayFailure(int result) {
        paying=false;
        PayError error = PayError.fromGoogleCode(result);
        LogUtil.info("--GooglePayHelper--payException:" + error.message + "-" + error.code);
        if (null != SdkConfig.getInstance().getPayCallback()) {
            SdkConfig.getInstance().getPayCallback().onPayFailure(error.code);
        }
    }

    public void notifyPaySuccess(String orderId, Purchase purchase) {
        paying=false;
        PurchaseInfo info = new PurchaseInfo();
        // The receipt is the purchase's original JSON together with its signature, so the caller
        // can pass both on for verification.
        info.setReceipt(purchase.getOriginalJson());
        info.setReceiptSignature(purchase.getSignature());
        if (null != SdkConfig.getInstance().getPayCallback()) {
            SdkConfig.getInstance().getPayCallback().onPaySuccess(orderId, info);
        }
    }

    public void notifyPayCancel() {
        paying=false;
        if (null != SdkConfig.getInstance().getPayCallback()) {
            SdkConfig.getInstance().getPayCallback().onPayCancel();
        }
    }

    /**
     * An absent or empty id list fails with -5 before any dialog is shown. Otherwise the dialog is
     * closed in both billing callbacks before the caller is notified.
     */
    public void queryProducts(final Context context, final List<String> productIds, boolean showLoading, final IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        if (productIds == null || productIds.size() == 0) {
            LogUtil.error("--GooglePayHelper--productIdList is null !!!");
            notifyQueryFailure(callback, -5);
            return;
        }
        final LoadingDialog loadingDialog =LoadingHelper.show(context,showLoading);
        EventRecorder.reportBeginGetProducts(context, productIds.toString());
        LogUtil.info("--GooglePayHelper--query products begin： " + productIds.toString());
        billing.querySkuDetails(BillingClient.SkuType.INAPP, productIds, new GoogleBillingManager.SkuDetailsCallback() {
            /**
             * billing 初始化回调错误
             * @param billingResult
             */
            @Override
            public void onError(BillingResult billingResult) {
                LoadingHelper.dismiss(loadingDialog);
                EventRecorder.reportStartConnectionError(context,
                        "query productInfo error: " + billingResult.getResponseCode()+billingResult.getDebugMessage());
                notifyQueryFailure(callback, billingResult.getResponseCode());
            }

            /**
             * 查询产品更新回调
             * @param billingResult
             * @param skuDetailsList
             */
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                LoadingHelper.dismiss(loadingDialog);
                LogUtil.info("--GooglePayHelper--getPurchaseProducts" + billingResult.getResponseCode()+billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Analytics about missing products are sent before the caller gets the product
                    // list.
                    reportInvalidProducts(context, productIds, skuDetailsList);
                    notifyQuerySuccess(skuDetailsList, callback);
                } else {
                    EventRecorder.reportQuerySkuDetailsError(context, "queryProductDetails:BillingClient.BillingResponse is not OK. Code = " + billingResult.getResponseCode());
                    LogUtil.info("--GooglePayHelper--queryProductDetails:BillingClient.BillingResponse is not OK. Code = " + billingResult.getResponseCode());

                    notifyQueryFailure(callback, billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * 向google申请支付
     */
    public void pay(final Activity activity, final String productId, final String orderId, final String userId, final IGWSdkAPICallback.ISdkPayCallback callback) {
        // A second call while a payment is running returns quietly, and its callback is never
        // called.
        if(paying){
            LogUtil.error("--GooglePayHelper--google play： is paying..");
            return;
        }
        paying=true;
        // The callback is stored before the SKU query, so every later notifyPay call, including
        // failures of this query, reaches this caller.
        SdkConfig.getInstance().setPayCallback(callback);
        order = new Order(userId, productId, orderId);
        billing.querySkuDetails(BillingClient.SkuType.INAPP, productId, new GoogleBillingManager.SkuDetailsCallback() {
            @Override
            public void onError(BillingResult billingResult) {
                EventRecorder.reportStartConnectionError(activity, "doSdkPay-> querySkuDetailsAsync-> code:" + billingResult.getResponseCode());
                notifyPayFailure(billingResult.getResponseCode());
            }

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                LogUtil.info("--GooglePayHelper--pay: query productInfo. code " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        reportInvalidProduct(activity, productId, skuDetailsList);
                        // The flow is launched with the first returned SkuDetails; its result
                        // comes back through the handler registered in connect.
                        billing.launchPurchaseFlow(activity, skuDetailsList.get(0));
                    } else {
                        // An OK response with no details means Play does not know the product,
                        // reported as -5.
                        notifyPayFailure(-5);
                    }
                } else {
                    notifyPayFailure(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Receives the outcome of the submit-and-consume chain; orderId is the value given to
     * submitOrder.
     */
    public interface PayResultListener {

        void onSuccess(String orderId, Purchase purchase);

        void onFailure(int result);
    }

    /**
     * Codes used by the shown callers: 1 means submitted and consumed, 0 means nothing to consume
     * or not paid, -1 means a query, submit or consume failure.
     */
    void notifyConsumeFinish(IGWSdkAPICallback.ISdkConsumeCallback callback, int result) {
        if (callback != null) {
            callback.onConsumeFinish(result);
        }
    }

    /**
     * 消耗函数，参数为 产品id，用户的id，是否显示菊花，检查回调函数
     */
    public void consumeAndSubmit(Context context, String productId, String userId, boolean showLoading, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // The dialog opened here is closed by ConsumeCheckListener when the purchase query
        // answers.
        LoadingDialog loadingDialog =LoadingHelper.show(context,showLoading);
        billing.queryPurchases(BillingClient.SkuType.INAPP, new ConsumeCheckListener(this, loadingDialog,
                context, callback, productId, userId, showLoading));
    }

    /**
     * 提交订单
     * @param context 上下文
     * @param purchase 谷歌购买凭据
     * @param orderId 服务端订单id
     * @param params 用户id
     * @param showLoading 是否显示loading加载动画
     * @param listener 消耗回调
     */
    public void submitOrder(Context context, Purchase purchase, String orderId, SubmitParams params, boolean showLoading, PayResultListener listener) {
        // Sends the purchase to the server. Consumption starts only after the server accepts it,
        // in SubmitOrderCallback, and the listener gets the final result. Purchases from
        // consumeAndSubmit arrive here with an empty orderId.
        PaymentRequest.submitGooglePurchase(context, params, orderId, purchase, showLoading, new SubmitOrderCallback(this, orderId, context, purchase, params, showLoading, listener));
    }

    // 上报单个产品id的无效产品信息
    private void reportInvalidProduct(Context context, String productId, List<SkuDetails> skuDetailsList) {
        // Wraps the single id in a list so the same reporting as for multi-product queries
        // applies.
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        reportInvalidProducts(context, productIdList, skuDetailsList);
    }

    /**
     * An empty result reports every requested id as invalid. Otherwise the returned SKUs are
     * reported, and the missing ones only when the counts differ. Example: a request of [a, b, c]
     * that returns a and c has 3 ≠ 2, so [b] is reported as invalid.
     */
    public void reportInvalidProducts(Context context, List<String> requestProductIds, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            EventRecorder.reportInvalidProductId(context, requestProductIds.toString());
            LogUtil.info("--GooglePayHelper--query products：all is invalidProduct!  " + requestProductIds.toString());
        } else {
            LogUtil.info("--GooglePayHelper--query products end: " + skuDetailsList.toString());
            List<String> successProductIds = new ArrayList<>();
            for (SkuDetails skuDetails : skuDetailsList) {
                successProductIds.add(skuDetails.getSku());
            }
            EventRecorder.reportProductsFetched(context, successProductIds.toString());
            if (skuDetailsList.size() != requestProductIds.size()) {
                List<String> invalidProductIds = new ArrayList<>();
                for (String productId : requestProductIds) {
                    if (!successProductIds.contains(productId)) {
                        invalidProductIds.add(productId);
                    }
                }
                EventRecorder.reportInvalidProductId(context, invalidProductIds.toString());
            }
        }
    }

    private void notifyQuerySuccess(List<SkuDetails> skuDetailsList, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        if (callback != null) {
            List<Product> products = new ArrayList<>();
            if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    Product product = new Product();
                    product.setProductId(skuDetails.getSku());
                    product.setCurrency(skuDetails.getPriceCurrencyCode());
                    // The price is sent as micro-units in text, for example "990000" for 0.99; the
                    // formatted price with its currency symbol goes into symbolPrice.
                    product.setPrice(skuDetails.getPriceAmountMicros()+"");
                    product.setTitle(skuDetails.getTitle());
                    product.setDesc(skuDetails.getDescription());
                    product.setSymbolPrice(skuDetails.getPrice());
                    products.add(product);
                }
            }
            // A null details list still gives the caller an empty product list rather than a
            // failure.
            callback.onQuerySuccess(products);
        }
    }

    private void notifyQueryFailure(IGWSdkAPICallback.ISdkSkuDetailsCallback callback, int result) {
        // The callback gets the PayError code, not the raw billing code.
        PayError error = PayError.fromGoogleCode(result);
        LogUtil.error("--GooglePayHelper--queryProductsFail: " + error.message + "-" + error.code);
        if (callback != null) {
            callback.onQueryFailure(error.code);
        }
    }

    /**
     * Both listener notifiers ignore a null listener.
     */
    void notifyPurchaseSuccess(PayResultListener listener, String orderId, Purchase purchase) {
        if (listener != null) {
            listener.onSuccess(orderId, purchase);
        }
    }

    void notifyPurchaseFailure(PayResultListener listener, int result) {
        if (listener != null) {
            listener.onFailure(result);
        }
    }

}
