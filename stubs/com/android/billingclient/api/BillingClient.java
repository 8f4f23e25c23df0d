// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.BillingClient), only the
// members the gateway calls. It lists every product it is asked for (prices computed from the id),
// owns nothing at first, and every purchase ends unpaid (the user cancels). Only tests may set
// testPurchasesPaid; then a purchase succeeds and stays owned until it is consumed. Answers are
// posted on the main looper, as the real library delivers them.
package com.android.billingclient.api;

import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /** Set only by tests: purchases then succeed instead of ending as user-cancel. */
    public static volatile boolean testPurchasesPaid = false;

    /** Purchases bought and not yet consumed, shared by every client as the store account would. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static int orderCounter;

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, and build() works without it; in Play Billing 3.x build() throws
         * IllegalArgumentException unless enablePendingPurchases() was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private boolean connecting;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The client is ready once its setup has finished. A client already connecting answers a second
     * startConnection with DEVELOPER_ERROR, as the library does; one that is ready answers OK.
     */
    public void startConnection(final BillingClientStateListener listener) {
        if (ready || connecting) {
            final BillingResult answer = ready ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(answer);
                }
            });
            return;
        }
        connecting = true;
        post(new Runnable() {
            @Override
            public void run() {
                // A connection ended before its setup finished never reports.
                if (!connecting) {
                    return;
                }
                connecting = false;
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
        // A client ended here can connect again; in the library a closed client answers a later
        // startConnection with DEVELOPER_ERROR and has to be replaced by a new one.
        connecting = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result;
        final List<SkuDetails> details;
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            details = null;
        } else {
            result = result(BillingResponseCode.OK, "");
            details = new ArrayList<>();
            // Every id asked for gets a listing; the library returns only products set up for the
            // app in Play and leaves unknown ids out.
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getSkuType()));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /**
     * Shows no store screen: the outcome goes to the PurchasesUpdatedListener at once, unpaid
     * (user cancel) unless a test set testPurchasesPaid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        String sku = params.getSkuDetails().getSku();
        if (!ready) {
            result = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            purchases = null;
        } else if (!testPurchasesPaid) {
            result = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            purchases = null;
        } else if (findOwnedBySku(sku) != null) {
            result = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else {
            Purchase purchase = newPurchase(sku);
            synchronized (owned) {
                owned.add(purchase);
            }
            result = result(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (owned) {
                for (int i = 0; i < owned.size(); i++) {
                    if (owned.get(i).getPurchaseToken().equals(token)) {
                        owned.remove(i);
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final BillingResult result = result(code, "");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    /**
     * skuType is ignored and every owned purchase comes back; the library returns only purchases
     * of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        synchronized (owned) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned));
        }
    }

    private static Purchase findOwnedBySku(String sku) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private Purchase newPurchase(String sku) {
        int number;
        synchronized (owned) {
            number = ++orderCounter;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + number);
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            return new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stand-in signature: the Base64 SHA-256 digest of the purchase JSON. */
    private static String sign(String data) {
        // Such a signature fails verification against the app's Play public key, which real
        // purchase signatures pass.
        return Base64.encodeToString(sha256(data), Base64.NO_WRAP);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
