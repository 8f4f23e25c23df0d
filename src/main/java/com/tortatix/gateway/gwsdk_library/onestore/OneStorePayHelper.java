/*
 * Wraps the ONE store in-app billing client for three flows: product lookup, starting a purchase,
 * and recovering an unconsumed purchase. Every store call first goes through
 * initClientAndCheckSupport, which connects a new PurchaseClient and confirms billing support
 * before handing it to a ConnectCallback. The lookup flow turns ProductDetail results into Product
 * beans. The recovery flow queries owned purchases, picks one and submits its receipt to the
 * server through PaymentRequest. Only after the server accepts does it consume the purchase with
 * the store; a chain of small listener classes carries the shared state and reports 1, 0 or -1 to
 * the caller.
 */
package com.tortatix.gateway.gwsdk_library.onestore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback.ISdkConsumeCallback;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback.ISdkPayCallback;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback.ISdkSkuDetailsCallback;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.analytics.EventRecorder;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.network.PaymentRequest;
import com.tortatix.gateway.gwsdk_library.network.ResultObserver;
import com.tortatix.gateway.gwsdk_library.pay.OneStorePurchaseActivity;
import com.tortatix.gateway.gwsdk_library.pay.PayError;
import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OneStorePayHelper {

    /**
     * Product type string from the library enum, passed to both the product query and the
     * owned-purchase query.
     */
    public static final String IN_APP_TYPE = IapEnum.ProductType.IN_APP.getType();

    private OneStorePayHelper() {
    }

    /**
     * The holder idiom creates the single instance on first access, so no locking is needed here.
     */
    public static OneStorePayHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static OneStorePayHelper INSTANCE = new OneStorePayHelper();
    }


    /**
     * 获取商品信息
     *
     * @param context     activity
     * @param productIds  商品id
     * @param showLoading 是否显示加载动画
     * @param callback    回调
     */
    public void getPurchaseProducts(final Context context, final List<String> productIds, final boolean showLoading, final ISdkSkuDetailsCallback callback) {
        // A null or empty id list fails with -4 at once. No client is created, no loading dialog
        // is shown and no begin event is recorded.
        if (productIds == null || productIds.size() == 0) {
            LogUtil.error("--OneStorePayHelper--getPurchaseProducts: productIdList is null or empty!");
            notifySkuQueryFailure(callback, -4);
            return;
        }
        // Copied so the list used for the query and for reportQueryResult cannot change if the
        // caller edits its own list later.
        final ArrayList<String> productIdList = new ArrayList<>(productIds);
        EventRecorder.reportBeginGetProducts(context, productIdList.toString());
        LogUtil.info("--OneStorePayHelper--getPurchaseProducts: query begin: " + productIdList.toString());
        // This handle is dismissed on every exit path below: on success, in handleQueryFailure,
        // and in the connect-failure branch.
        final LoadingDialog loadingDialog = LoadingHelper.show(context, showLoading);

        initClientAndCheckSupport(context, new ConnectCallback() {
            @Override
            public void onConnected(PurchaseClient purchaseClient) {
                // Runs only after the connection is up and billing support has been confirmed.
                PurchaseClientReflection.queryProductsAsync(purchaseClient, 5, productIdList, IN_APP_TYPE, new PurchaseClient.QueryProductsListener() {
                    @Override
                    public void onSuccess(List<ProductDetail> productDetails) {
                        LogUtil.info("--OneStorePayHelper--queryProductsAsync onSuccess, " + productDetails);
                        // The dialog is dismissed and the client terminated before the results are
                        // mapped, so the client lives only for this one query.
                        LoadingHelper.dismiss(loadingDialog);
                        disconnectClient(purchaseClient);

                        reportQueryResult(context, productIdList, productDetails);
                        List<Product> products = new ArrayList<>();
                        if (productDetails != null) {
                            for (ProductDetail productDetail : productDetails) {
                                Product product = new Product();
                                product.setProductId(productDetail.getProductId());
                                product.setPrice(productDetail.getPrice());
                                // The display price is the store's price string with a won sign in
                                // front, e.g. a price of "1100" becomes "₩1100", and the currency
                                // is always set to KRW.
                                product.setSymbolPrice("₩" + productDetail.getPrice());
                                product.setTitle(productDetail.getTitle());
                                // The title doubles as the description.
                                product.setDesc(productDetail.getTitle());
                                product.setCurrency("KRW");
                                products.add(product);
                            }
                        }
                        LogUtil.info("--OneStorePayHelper--getPurchaseProducts: query end: " + products);
                        callback.onQuerySuccess(products);
                    }

                    @Override
                    public void onError(IapResult iapResult) {
                        LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, " + iapResult.toString());
                        // Query errors pass isQuery as true so a query-error event is recorded
                        // along with the failure callback.
                        handleQueryFailure(context, purchaseClient, true, loadingDialog, iapResult.getCode(), callback);
                    }

                    @Override
                    public void onErrorRemoteException() {
                        LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, 无法连接ONE store服务 ");
                        // Each exception callback maps to its own fixed code: -21 for a remote
                        // exception, -22 for a security exception and -23 when the store client
                        // needs an update.
                        handleQueryFailure(context, purchaseClient, true, loadingDialog, -21, callback);
                    }

                    @Override
                    public void onErrorSecurityException() {
                        LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, 应用状态异常下请求支付 ");
                        handleQueryFailure(context, purchaseClient, true, loadingDialog, -22, callback);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, 需要更新ONE store客户端");
                        handleQueryFailure(context, purchaseClient, true, loadingDialog, -23, callback);
                    }
                });
            }

            @Override
            public void onConnectFailed(PurchaseClient purchaseClient, int code) {
                LogUtil.error("--OneStorePayHelper--getPurchaseProducts: oneStore初始化或连接服务出错");
                // isQuery is false here. Failures routed through reportInitError have already
                // recorded a connection-error event, and the empty-key path (code 1005) records
                // none.
                handleQueryFailure(context, purchaseClient, false, loadingDialog, code, callback);
            }
        });
    }


    /**
     * Records which requested ids came back and which did not. With no details at all, the whole
     * requested list is reported as invalid. Otherwise the returned ids are reported as fetched.
     * The per-id comparison runs only when the counts differ; for example, requesting [a, b, c]
     * and getting details for a and c gives fetched [a, c] and invalid [b]. When the counts match,
     * an empty invalid list is reported.
     */
    public void reportQueryResult(Context context, List<String> productIdList, List<ProductDetail> productDetails) {
        List<String> realProductIds = new ArrayList<>();
        if (productDetails == null || productDetails.isEmpty()) {
            EventRecorder.reportInvalidProductId(context, productIdList.toString());
            LogUtil.info("--OneStorePayHelper--query products：all is invalidProduct!  " + productIdList.toString());
        } else {
            LogUtil.info("--OneStorePayHelper--query products end: " + productDetails.toString());
            for (ProductDetail productDetail : productDetails) {
                realProductIds.add(productDetail.getProductId());
            }
            EventRecorder.reportProductsFetched(context, realProductIds.toString());
            List<String> invalidProductId = new ArrayList<>();
            if (productDetails.size() != productIdList.size()) {
                for (String productId : productIdList) {
                    if (!realProductIds.contains(productId)) {
                        invalidProductId.add(productId);
                    }
                }
            }
            EventRecorder.reportInvalidProductId(context, invalidProductId.toString());
        }
    }


    /**
     * 支付接口
     *
     * @param context     activity
     * @param productId   商品id
     * @param userId      用户id
     * @param orderId     订单号
     * @param payCallback 支付回调
     */
    public void startPurchase(Context context, String productId, String userId, String orderId, ISdkPayCallback payCallback) {
        // Stores the callback on the SdkConfig singleton so the started activity can reach it. A
        // second call replaces the earlier callback.
        SdkConfig.getInstance().setPayCallback(payCallback);
        // Passes the ids to OneStorePurchaseActivity as intent extras under product_id, user_id
        // and order_id.
        Intent intent = new Intent(context, OneStorePurchaseActivity.class);
        intent.putExtra("product_id", productId);
        intent.putExtra("user_id", userId);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }


    /**
     * Builds a fresh client for each call and reports the outcome through exactly one of the two
     * ConnectCallback methods. The steps run in this order: public key check, connect, then
     * billing-support check. onConnected is called only after the support check succeeds.
     */
    private void initClientAndCheckSupport(final Context context, final ConnectCallback callback) {
        String onePublicKey = SdkConfig.getInstance().getOneStorePublicKey();
        if (TextUtils.isEmpty(onePublicKey)) {
            LogUtil.error("--OneStorePayHelper--onePublicKey is null or empty!");
            // No client exists yet, so null is passed. disconnectClient and the handlers
            // downstream accept a null client.
            callback.onConnectFailed(null, 1005);
            return;
        }
        final PurchaseClient purchaseClient = new PurchaseClient(context, onePublicKey);

        final PurchaseClient.ServiceConnectionListener serviceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                LogUtil.info("--OneStorePayHelper--initClientAndCheckSupport: connect success");
                // The support check is nested inside the connection callback because it needs a
                // connected client.
                PurchaseClientReflection.isBillingSupportedAsync(purchaseClient, 5, new PurchaseClient.BillingSupportedListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.info("--OneStorePayHelper--initClientAndCheckSupport: isBillingSupportedAsync onSuccess");
                        callback.onConnected(purchaseClient);
                    }

                    @Override
                    public void onError(IapResult result) {
                        LogUtil.error("--OneStorePayHelper--isBillingSupportedAsync onError, " + result.toString());
                        reportInitError(context, callback, purchaseClient, result.getCode());
                    }

                    @Override
                    public void onErrorRemoteException() {
                        LogUtil.error("--OneStorePayHelper--isBillingSupportedAsync onError, 无法连接ONE store服务");
                        reportInitError(context, callback, purchaseClient, -21);
                    }

                    @Override
                    public void onErrorSecurityException() {
                        LogUtil.error("--OneStorePayHelper--isBillingSupportedAsync onError, 应用状态异常下请求支付");
                        reportInitError(context, callback, purchaseClient, -22);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        LogUtil.error("--OneStorePayHelper--isBillingSupportedAsync onError, 需要更新ONE store客户端");
                        reportInitError(context, callback, purchaseClient, -23);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                LogUtil.error("--OneStorePayHelper--service disconnected!");
                // A service disconnect is treated like an init failure and reported with -24
                // through the same path.
                reportInitError(context, callback, purchaseClient, -24);
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.error("--OneStorePayHelper--connect onError, 需要更新ONE store客户端!");
                reportInitError(context, callback, purchaseClient, -23);
            }
        };
        purchaseClient.connect(serviceConnectionListener);
    }

    /**
     * The code is converted with PayError.fromOneStoreCode only to build the event text. The raw
     * code, not the PayError code, is what the callback receives.
     */
    private void reportInitError(Context context, ConnectCallback connectCallback, PurchaseClient purchaseClient, int code) {
        PayError payError = PayError.fromOneStoreCode(code);
        EventRecorder.reportStartConnectionError(context, "oneStore init error: " + payError.message + " ;code= " + payError.code);
        if (connectCallback != null) {
            connectCallback.onConnectFailed(purchaseClient, code);
        }
    }

    /**
     * 补单接口
     *
     * @param context       activity
     * @param productId     商品id
     * @param userId        用户id
     * @param showLoading   是否显示加载动画
     * @param consumeCallback 补单回调
     */
    public void consumePurchase(final Context context, final String productId, final String userId, final boolean showLoading, final ISdkConsumeCallback consumeCallback) {
        // Starts the recovery chain: connect, then QueryPurchasesConnectCallback queries owned
        // purchases. PurchaseQueryListener picks one, doSDKConsume verifies it with the server,
        // ServerVerifyTask consumes it, and PurchaseResultListener reports the outcome.
        LoadingDialog loadingDialog = LoadingHelper.show(context, showLoading);
        initClientAndCheckSupport(context, new QueryPurchasesConnectCallback(this, productId, context, userId, showLoading, consumeCallback, loadingDialog));
    }

    /**
     * Single exit for the recovery flow. It dismisses the dialog, terminates the client and passes
     * the result on. The flow's code paths use 1 for a recovered purchase, -1 when verification or
     * consumption failed, and 0 when nothing was recovered or the connection or query failed.
     */
    private void callbackConsumeFinish(ISdkConsumeCallback consumeCallback, PurchaseClient purchaseClient, int code, LoadingDialog loadingDialog) {
        LogUtil.info("--OneStorePayHelper--callbackConsumeFinish: code = " + code);
        LoadingHelper.dismiss(loadingDialog);
        disconnectClient(purchaseClient);
        if (consumeCallback != null) {
            consumeCallback.onConsumeFinish(code);
        }
    }

    /**
     * Sends the purchase receipt to the server first. ServerVerifyTask consumes the purchase with
     * the store only if the server accepts it, then reports to purchaseCallback.
     */
    public void doSDKConsume(final Context context, final PurchaseClient purchaseClient, PurchaseData data, String userId, boolean showLoading, final PurchaseResultCallback purchaseCallback) {
        PaymentRequest.submitOneStoreReceipt(context,
                data,
                false,
                new ServerVerifyTask(this, context, data, userId, purchaseClient, purchaseCallback));
    }

    private void callbackPurchaseFailure(PurchaseResultCallback purchaseResultCallback, int code) {
        if (purchaseResultCallback != null) {
            purchaseResultCallback.onPurchaseFailure(code);
        }
    }

    /**
     * Hands the developer payload to the callback separately, taken from the same PurchaseData
     * object.
     */
    private void callbackPurchaseSuccess(PurchaseResultCallback purchaseResultCallback, PurchaseData purchaseData) {
        if (purchaseResultCallback != null) {
            purchaseResultCallback.onPurchaseSuccess(purchaseData.getDeveloperPayload(), purchaseData);
        }
    }

    /**
     * Null-safe, because connection failures can reach this point without a client.
     */
    final void disconnectClient(PurchaseClient purchaseClient) {
        if (purchaseClient != null) {
            purchaseClient.terminate();
        }
    }

    /**
     * Shared failure exit for the product query. It terminates the client and dismisses the dialog
     * before notifying the caller. The raw code, not the PayError code, goes to the callback.
     */
    private void handleQueryFailure(Context context, PurchaseClient purchaseClient, boolean isQuery, LoadingDialog loadingDialog, int code, ISdkSkuDetailsCallback callback) {
        PayError payError = PayError.fromOneStoreCode(code);
        disconnectClient(purchaseClient);
        LoadingHelper.dismiss(loadingDialog);
        LogUtil.error("--OneStorePayHelper--getPurchaseProducts: Fail: code = " + payError.code + " ,msg = " + payError.message);
        if (isQuery) {
            EventRecorder.reportQuerySkuDetailsError(context, "getPurchaseProducts: Fail: code = " + payError.code + " ,msg = " + payError.message);
        }
        notifySkuQueryFailure(callback, code);
    }


    private void notifySkuQueryFailure(ISdkSkuDetailsCallback callback, int result) {
        if (callback != null) {
            callback.onQueryFailure(result);
        }
    }

    /**
     * Result of initClientAndCheckSupport. onConnected receives a client that is connected and
     * supports billing; onConnectFailed receives the client, or null, and the failure code.
     */
    interface ConnectCallback {
        void onConnected(PurchaseClient purchaseClient);

        void onConnectFailed(PurchaseClient purchaseClient, int code);
    }

    /**
     * Outcome of the verify-and-consume step started by doSDKConsume.
     */
    public interface PurchaseResultCallback {
        void onPurchaseSuccess(String developerPayload, PurchaseData purchaseData);

        void onPurchaseFailure(int code);
    }

    /**
     * Holds all the state of one recovery call so the nested listeners can reach it through their
     * references, without outer-class captures.
     */
    static class QueryPurchasesConnectCallback implements OneStorePayHelper.ConnectCallback {
        final OneStorePayHelper payHelper;
        final String productId;
        final Context context;
        final String userId;
        final boolean showLoading;
        final IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;
        final LoadingDialog loadingDialog;

        QueryPurchasesConnectCallback(OneStorePayHelper payHelper, String productId, Context context, String userId, boolean showLoading, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback, LoadingDialog loadingDialog) {
            this.payHelper = payHelper;
            this.productId = productId;
            this.context = context;
            this.userId = userId;
            this.showLoading = showLoading;
            this.consumeCallback = consumeCallback;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onConnected(PurchaseClient purchaseClient) {
            PurchaseClientReflection.queryPurchasesAsync(purchaseClient, 5, OneStorePayHelper.IN_APP_TYPE, new PurchaseQueryListener(this, purchaseClient));
        }

        @Override
        public void onConnectFailed(PurchaseClient purchaseClient, int code) {
            // Every connection failure ends the recovery with code 0, whatever the failure code
            // was.
            payHelper.callbackConsumeFinish(consumeCallback, purchaseClient, 0, loadingDialog);
        }
    }

    /**
     * Handles the owned-purchase query result and picks at most one purchase to recover.
     */
    static class PurchaseQueryListener implements PurchaseClient.QueryPurchaseListener {
        final QueryPurchasesConnectCallback connectCallback;
        final PurchaseClient client;

        PurchaseQueryListener(QueryPurchasesConnectCallback connectCallback, PurchaseClient client) {
            this.connectCallback = connectCallback;
            this.client = client;
        }

        @Override
        public void onSuccess(List<PurchaseData> list, String productType) {
            // No owned purchases means nothing to recover, so the flow ends with 0.
            if (list == null || list.size() == 0) {
                connectCallback.payHelper.callbackConsumeFinish(connectCallback.consumeCallback, client, 0, connectCallback.loadingDialog);
                return;
            }
            PurchaseData supplementPurchase = null;
            // With no product id, the first owned purchase is recovered.
            if (TextUtils.isEmpty(connectCallback.productId)) {
                LogUtil.info("--OneStorePayHelper--checkConsumeAndSubmit: 初始化补单");
                supplementPurchase = list.get(0);
            } else {
                // The loop does not break, so the last match wins. For owned purchases [x1, y, x2]
                // with product id x, x2 is recovered.
                for (PurchaseData purchaseData : list) {
                    if (connectCallback.productId.equals(purchaseData.getProductId())) {
                        supplementPurchase = purchaseData;
                    }
                }
            }
            if (supplementPurchase != null) {
                EventRecorder.reportSupplementOrder(connectCallback.context, supplementPurchase.getProductId(), connectCallback.userId);
                connectCallback.payHelper.doSDKConsume(connectCallback.context, client, supplementPurchase, connectCallback.userId, connectCallback.showLoading, new PurchaseResultListener(this));
            } else {
                // A product id that matches no owned purchase ends the flow with 0 and no server
                // call.
                connectCallback.payHelper.callbackConsumeFinish(connectCallback.consumeCallback, client, 0, connectCallback.loadingDialog);
            }
        }

        @Override
        public void onError(IapResult iapResult) {
            LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, " + iapResult.toString());
            // Every query error ends the recovery with 0, the same as finding nothing.
            connectCallback.payHelper.callbackConsumeFinish(connectCallback.consumeCallback, client, 0, connectCallback.loadingDialog);
        }

        @Override
        public void onErrorRemoteException() {
            LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, 无法连接ONE store服务 ");
            connectCallback.payHelper.callbackConsumeFinish(connectCallback.consumeCallback, client, 0, connectCallback.loadingDialog);
        }

        @Override
        public void onErrorSecurityException() {
            LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, 应用状态异常下请求支付 ");
            connectCallback.payHelper.callbackConsumeFinish(connectCallback.consumeCallback, client, 0, connectCallback.loadingDialog);
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.error("--OneStorePayHelper--queryProductsAsync onError, 需要更新ONE store客户端");
            connectCallback.payHelper.callbackConsumeFinish(connectCallback.consumeCallback, client, 0, connectCallback.loadingDialog);
        }
    }

    /**
     * Turns the verify-and-consume outcome into the recovery result: success becomes 1, and any
     * failure code becomes -1.
     */
    static class PurchaseResultListener implements OneStorePayHelper.PurchaseResultCallback {
        final PurchaseQueryListener queryListener;

        PurchaseResultListener(PurchaseQueryListener queryListener) {
            this.queryListener = queryListener;
        }

        @Override
        public void onPurchaseSuccess(String developerPayload, PurchaseData purchaseData) {
            queryListener.connectCallback.payHelper.callbackConsumeFinish(queryListener.connectCallback.consumeCallback, queryListener.client, 1, queryListener.connectCallback.loadingDialog);
        }

        @Override
        public void onPurchaseFailure(int code) {
            queryListener.connectCallback.payHelper.callbackConsumeFinish(queryListener.connectCallback.consumeCallback, queryListener.client, -1, queryListener.connectCallback.loadingDialog);
        }
    }

    /**
     * Server verification result for one purchase. Store consumption is only started from
     * onSuccess.
     */
    static class ServerVerifyTask extends ResultObserver<Object> {
        final OneStorePayHelper payHelper;
        final Context context;
        final PurchaseData data;
        final String userId;
        final PurchaseClient client;
        final OneStorePayHelper.PurchaseResultCallback callback;

        ServerVerifyTask(OneStorePayHelper payHelper, Context context, PurchaseData data, String userId, PurchaseClient purchaseClient, OneStorePayHelper.PurchaseResultCallback callback) {
            this.payHelper = payHelper;
            this.context = context;
            this.data = data;
            this.userId = userId;
            this.client = purchaseClient;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object o) {
            // Records a confirm event with "1" before consuming, so the event reflects the server
            // result even if consumption later fails.
            EventRecorder.reportConformOrder(context, data.getProductId(), userId, "1");
            LogUtil.info("--OneStorePayHelper--doSDKConsume: 网关验证成功!");
            PurchaseClientReflection.consumeAsync(client, 5, data, new ConsumeListener(this));
        }

        @Override
        public void onFailure(String msg) {
            EventRecorder.reportConformOrder(context, data.getProductId(), userId, "0");
            LogUtil.error("--OneStorePayHelper--网关验证失败： " + msg);
            // A server rejection reports -3 without trying store consumption.
            payHelper.callbackPurchaseFailure(callback, -3);
        }
    }

    /**
     * Final step: records the consumption result and passes it to the purchase callback.
     */
    static class ConsumeListener implements PurchaseClient.ConsumeListener {
        final ServerVerifyTask task;

        ConsumeListener(ServerVerifyTask serverVerifyTask) {
            this.task = serverVerifyTask;
        }

        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LogUtil.info("--OneStorePayHelper--consumeAsync onSuccess, " + purchaseData);
            // On success the event uses the PurchaseData returned by consumption, with "1" as the
            // result and "0" as the code.
            EventRecorder.reportDeleteGoogle(task.context, purchaseData.getProductId(), task.userId, purchaseData.getDeveloperPayload(), "1", "0");
            task.payHelper.callbackPurchaseSuccess(task.callback, purchaseData);
        }

        @Override
        public void onError(IapResult result) {
            LogUtil.error("--OneStorePayHelper--consumeAsync onError, " + result.toString());
            // On error the event uses the purchase that was submitted, with "0" as the result and
            // the store's code as a string. The same code goes to the callback.
            EventRecorder.reportDeleteGoogle(task.context, task.data.getProductId(), task.userId, task.data.getDeveloperPayload(), "0", "" + result.getCode());
            task.payHelper.callbackPurchaseFailure(task.callback, result.getCode());
        }

        @Override
        public void onErrorRemoteException() {
            LogUtil.error("--OneStorePayHelper--consumeAsync onError, 无法连接ONE store服务");
            // The exception cases report their fixed codes (-21, -22, -23) in both the event and
            // the callback.
            EventRecorder.reportDeleteGoogle(task.context, task.data.getProductId(), task.userId, task.data.getDeveloperPayload(), "0", "-21");
            task.payHelper.callbackPurchaseFailure(task.callback, -21);

        }

        @Override
        public void onErrorSecurityException() {
            LogUtil.error("--OneStorePayHelper--consumeAsync onError, 应用状态异常下请求支付");
            EventRecorder.reportDeleteGoogle(task.context, task.data.getProductId(), task.userId, task.data.getDeveloperPayload(), "0", "-22");
            task.payHelper.callbackPurchaseFailure(task.callback, -22);
        }

        @Override
        public void onErrorNeedUpdateException() {
            LogUtil.error("--OneStorePayHelper--consumeAsync onError, 需要更新ONE store客户端");
            EventRecorder.reportDeleteGoogle(task.context, task.data.getProductId(), task.userId, task.data.getDeveloperPayload(), "0", "-23");
            task.payHelper.callbackPurchaseFailure(task.callback, -23);
        }
    }

}
