// Stand-in for the ONE store IAP SDK v17 (com.onestore.iap.api.PurchaseClient), only the members the
// gateway calls, including the non-public *Sync methods that PurchaseClientReflection finds by name.
// It lists every product it is asked for (prices computed from the id), owns nothing at first, and
// every purchase ends unpaid (the user cancels). Only tests may set testPurchasesPaid; then a
// purchase succeeds and stays owned until it is consumed. Listener answers are posted on the main
// looper; the *Sync methods answer on the caller's thread.
package com.onestore.iap.api;

import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {

    /** Set only by tests: purchases then succeed instead of ending as user-cancel. */
    public static volatile boolean testPurchasesPaid = false;

    /** Purchases bought and not yet consumed, shared by every client as the store account would. */
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static int orderCounter;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public static class NeedUpdateException extends Exception {
        public NeedUpdateException() {
            super("ONE store service needs an update");
        }
    }

    public static class SecurityException extends Exception {
        public SecurityException() {
            super("request from an app in an abnormal state");
        }
    }

    public static class IapException extends Exception {
        private final IapResult result;

        public IapException(IapResult result) {
            super(result.toString());
            this.result = result;
        }

        public IapResult getResult() {
            return result;
        }
    }

    private final Context context;
    private final String publicKey;
    private volatile boolean connected;

    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void connect(final ServiceConnectionListener listener) {
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
    }

    /**
     * Shows no store screen: the outcome goes to the listener at once, unpaid (user cancel) unless
     * a test set testPurchasesPaid.
     */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String devPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        if (!connected) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorRemoteException();
                }
            });
            return;
        }
        final IapResult error;
        final PurchaseData purchase;
        if (!testPurchasesPaid) {
            error = IapResult.RESULT_USER_CANCELED;
            purchase = null;
        } else if (findOwned(productId) != null) {
            error = IapResult.RESULT_ITEM_ALREADY_OWNED;
            purchase = null;
        } else {
            error = null;
            purchase = newPurchase(productId, devPayload);
            synchronized (owned) {
                owned.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onSuccess(purchase);
                }
            }
        });
    }

    /**
     * The real SDK reads its purchase screen's result here. The stand-in shows no screen, so an
     * activity result is never its own.
     */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    private void isBillingSupportedSync(int apiVersion) throws RemoteException {
        checkConnected();
    }

    private List<PurchaseData> queryPurchasesSync(int apiVersion, String productType) throws RemoteException {
        checkConnected();
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    private List<ProductDetail> queryProductsSync(int apiVersion, ArrayList<String> productIdList, String productType)
            throws RemoteException {
        checkConnected();
        List<ProductDetail> details = new ArrayList<>();
        for (String productId : productIdList) {
            details.add(new ProductDetail(productId, productType));
        }
        return details;
    }

    private void consumeSync(int apiVersion, PurchaseData purchaseData) throws RemoteException, IapException {
        checkConnected();
        synchronized (owned) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseToken().equals(purchaseData.getPurchaseToken())) {
                    owned.remove(i);
                    return;
                }
            }
        }
        throw new IapException(IapResult.RESULT_ITEM_NOT_OWNED);
    }

    private void checkConnected() throws RemoteException {
        if (!connected) {
            throw new RemoteException("ONE store service is not connected");
        }
    }

    private static PurchaseData findOwned(String productId) {
        synchronized (owned) {
            for (PurchaseData purchase : owned) {
                if (purchase.getProductId().equals(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private PurchaseData newPurchase(String productId, String devPayload) {
        int number;
        synchronized (owned) {
            number = ++orderCounter;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "ONESTORE-STANDIN-" + number);
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseId", "P" + number);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("developerPayload", devPayload == null ? "" : devPayload);
            String purchaseData = json.toString();
            return new PurchaseData(purchaseData, sign(purchaseData));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stand-in signature: the Base64 SHA-256 digest of the license key and the purchase JSON. */
    private String sign(String data) {
        return Base64.encodeToString(sha256(publicKey + data), Base64.NO_WRAP);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
