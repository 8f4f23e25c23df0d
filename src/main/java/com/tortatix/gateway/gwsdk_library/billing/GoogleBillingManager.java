/*
 * Wraps one Play Billing client in a lazily created singleton, so callers can look up products,
 * launch purchases, consume and query purchases without handling the service connection
 * themselves. init stores the purchase callback, builds the client with this object as its
 * purchase listener and starts connecting. Each public request checks the initialized flag, then
 * either runs at once when connected or is queued by connectAndRun until setup ends. The
 * connection flags and the two queues are shared by all requests, and a lost service connection
 * clears connected so the next request reconnects. destroy tears everything down, so init must run
 * again before requests succeed.
 */
package com.tortatix.gateway.gwsdk_library.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌内支付辅助类
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * The JVM initializes this holder class only when getInstance first reads it, which creates
     * the single instance lazily and exactly once.
     */
    private static class SingletonHolder {
        private static GoogleBillingManager instance =
                new GoogleBillingManager();
    }

    /**
     * Set by init and cleared by destroy; every request method checks it before touching
     * billingClient.
     */
    private boolean initialized = false;

    /**
     * Logs a hint and returns the flag; callers that get false report the not-initialized error to
     * their callback.
     */
    private boolean checkInitialized() {
        if (!initialized) {
            LogUtil.log("GoogleBillingManager--GoogleBillingManager must be init...");
        }
        return initialized;
    }

    public static GoogleBillingManager getInstance() {
        return SingletonHolder.instance;
    }

    private GoogleBillingManager() {
    }

    // Billing client and connection state
    private BillingClient billingClient;
    /**
     * True only after a setup finished with OK; cleared on disconnect or destroy. While true,
     * requests skip connectAndRun and run immediately.
     */
    private boolean connected;
    /**
     * True from startConnection until setup finishes, so this class has at most one connection
     * attempt outstanding.
     */
    private boolean connecting;
    // Requests waiting for the connection being set up; they run, or fail, when its setup finishes.
    private final List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Filled and cleared together with pendingRunnables, one entry per request; an entry may be
     * null and is then skipped.
     */
    private final List<ErrorCallback> pendingErrorCallbacks = new ArrayList<>();

    // Private callback
    private PurchaseUpdateCallback listener;

    public interface PurchaseUpdateCallback extends ErrorCallback {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ConsumeCallback extends ErrorCallback {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface SkuDetailsCallback extends ErrorCallback {
        void onSkuDetailsResponse(BillingResult billingResult,
                                  List<SkuDetails> skuDetailsList);
    }

    public interface ErrorCallback {
        void onError(BillingResult billingResult);
    }

    public interface PurchasesQueryCallback extends ErrorCallback {
        void onPurchasesQueried(Purchase.PurchasesResult purchasesResult);
    }

    /**
     * The client calls this because init passed this object to setListener; results are dropped
     * while no listener is stored, as after destroy.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Each call builds a new client and replaces the stored listener, so init must come before any
     * request.
     */
    public void init(Context context, PurchaseUpdateCallback payListener) {
        listener = payListener;
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The one-argument form passes no error callback, so a failed first setup shows only in
        // the response-code log.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("GoogleBillingManager--init: connect google play success...");
            }
        });
        // The flag is set as soon as the client is built, before setup finishes; requests made
        // right after init wait for that connection.
        initialized = true;
    }

    /**
     * The request is queued before any connection starts, so it is served by whichever setup
     * finishes next.
     */
    private void connectAndRun(final Runnable runnable, final ErrorCallback errorCallback) {
        pendingRunnables.add(runnable);
        pendingErrorCallbacks.add(errorCallback);
        // A second startConnection while one is being set up would fail, so the request joins it.
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes; no reconnect happens here, and the next request through
                // runWhenConnected starts a new connection.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d("GoogleBillingManager--", "Setup finished. Response code: "
                        + responseCode);

                connecting = false;
                // Copying and clearing before dispatch means an error callback that retries starts
                // a fresh connection with fresh queues, and the loops below never see those new
                // entries.
                List<Runnable> runnables = new ArrayList<>(pendingRunnables);
                List<ErrorCallback> errorCallbacks = new ArrayList<>(pendingErrorCallbacks);
                pendingRunnables.clear();
                pendingErrorCallbacks.clear();
                // The runnables run only on OK; any other setup result goes to the error callbacks
                // instead.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    for (Runnable waiting : runnables) {
                        if (waiting != null) {
                            waiting.run();
                        }
                    }
                } else {
                    // With three queued requests and a setup result of BILLING_UNAVAILABLE, each
                    // non-null error callback gets that same result, the runnables are dropped and
                    // connected stays false, so the next request retries.
                    for (ErrorCallback waiting : errorCallbacks) {
                        if (waiting != null) {
                            waiting.onError(billingResult);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps whatever purchase listener is already stored.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        launchPurchaseFlow(activity, skuDetails, null);
    }

    public void launchPurchaseFlow(final Activity activity,
                                   final SkuDetails details,
                                   PurchaseUpdateCallback payListener) {
        // A null listener keeps the previous one; a non-null one replaces it for all later
        // purchase updates, not just this flow.
        if (payListener != null) {
            listener = payListener;
        }
        if (checkInitialized()) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams purchaseParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(details)
                                    .build();
                    // The purchase outcome arrives later through onPurchasesUpdated, not from this
                    // call; setup failure reaches the listener's onError instead.
                    billingClient.launchBillingFlow(activity, purchaseParams);
                }
            }, listener);
        } else {
            notifyNotInitialized(listener);
        }

    }

    /**
     * Wraps the single SKU in a one-element list and uses the list overload.
     */
    public void querySkuDetails(String skuType, String sku, SkuDetailsCallback callback) {
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        querySkuDetails(skuType, skus, callback);
    }

    /**
     * callback receives setup failures through onError and the query outcome through
     * onSkuDetailsResponse; the response path calls it with no null check, so it must not be null.
     */
    public void querySkuDetails(final String type, final List<String> skus,
                                final SkuDetailsCallback callback) {
        if (checkInitialized()) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    SkuDetailsParams.Builder skuDetailsParams =
                            SkuDetailsParams.newBuilder();
                    skuDetailsParams.setSkusList(skus)
                            .setType(type);
                    billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(
                                        BillingResult billingResult,
                                        List<SkuDetails> skuDetailsList) {
                                    callback.onSkuDetailsResponse(billingResult, skuDetailsList);
                                }
                            });
                }
            }, callback);
        } else {
            notifyNotInitialized(callback);
        }
    }

    /**
     * callback gets setup failures through onError and the consume outcome through
     * onConsumeResponse; like the SKU query, it must not be null.
     */
    public void consumePurchase(final String purchaseToken,
                                final ConsumeCallback callback) {
        if (checkInitialized()) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult,
                                                      String outToken) {
                            // outToken is the token the library reports, passed on unchanged.
                            callback.onConsumeResponse(billingResult, outToken);
                        }
                    };

                    billingClient.consumeAsync(consumeParams, listener);
                }
            }, callback);
        } else {
            notifyNotInitialized(callback);
        }
    }

    public void queryPurchases(final String type, final PurchasesQueryCallback callback) {
        if (checkInitialized()) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    // This call returns its result directly, with its own response code, on
                    // whichever thread runs the runnable: the caller's when already connected,
                    // otherwise the setup callback's.
                    Purchase.PurchasesResult res = billingClient.queryPurchases(type);
                    callback.onPurchasesQueried(res);
                }
            }, callback);
        } else {
            notifyNotInitialized(callback);
        }

    }

    /**
     * When connected, the request runs synchronously on the caller's thread; otherwise it waits in
     * the queues for the next setup result.
     */
    private void runWhenConnected(Runnable runnable, ErrorCallback errorCallback) {
        if (connected) {
            runnable.run();
        } else {
            connectAndRun(runnable, errorCallback);
        }
    }

    /**
     * Used only by init; it always calls connectAndRun regardless of connected and passes no error
     * callback.
     */
    private void runWhenConnected(Runnable runnable) {
        connectAndRun(runnable, null);
    }

    /**
     * A null callback makes this a no-op, so callers with no callback get no signal beyond the
     * log.
     */
    private void notifyNotInitialized(ErrorCallback errorCallback) {
        if (errorCallback != null) {
            // The code is the library's SERVICE_DISCONNECTED, so only the debug message marks the
            // not-initialized case.
            errorCallback.onError(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("GoogleBillingManager no init!").build());
        }
    }

    /**
     * final destroy, Google Service will not callback from now on...
     * must call init again ...
     */
    public void destroy() {
        LogUtil.log("GoogleBillingManager--Destroying the GoogleBillingManager.");
        // The connection is ended and the client cleared whether it is ready, still connecting or
        // disconnected; requests still waiting for it are dropped.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        connected = false;
        connecting = false;
        pendingRunnables.clear();
        pendingErrorCallbacks.clear();
        // Clearing the listener means purchase updates arriving after destroy are dropped.
        listener = null;
        initialized = false;
    }
}
