/*
 * Drives one purchase through the ONE store IAP client and reports a single outcome. onCreate
 * reads the extras and connects; onConnected leads to the billing-support check, its success to
 * launchPurchase, and a bought item to submitAndConsume, while the store's purchase screen answers
 * through onActivityResult, which hands the data to the client. Every path ends in reportSuccess,
 * reportFailure or reportCancel, which the reported flag lets run only once, and each of them
 * releases the client and finishes the activity.
 */
package com.tortatix.gateway.gwsdk_library.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.R;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.bean.PurchaseInfo;
import com.tortatix.gateway.gwsdk_library.onestore.OneStorePayHelper;
import com.tortatix.gateway.gwsdk_library.onestore.PurchaseClientReflection;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

/**
 * Runs one ONE store purchase for OneStorePayHelper.startPurchase (extras product_id, user_id,
 * order_id): connect, check billing support, purchase with the order id as developer payload, then
 * submit the receipt to the gateway and consume it (OneStorePayHelper.doSDKConsume). The outcome
 * goes once to SdkConfig's pay callback, and the activity finishes.
 */
public class OneStorePurchaseActivity extends Activity {
    /**
     * Passed to both the billing-support check and the purchase flow, so the two use the same API
     * level.
     */
    private static final int API_VERSION = 5;
    /**
     * Must match the check in onActivityResult, or the store's answer never reaches
     * handlePurchaseData.
     */
    private static final int REQUEST_CODE_PURCHASE = 7001;

    private PurchaseClient purchaseClient;
    private String productId;
    private String userId;
    private String orderId;
    /**
     * Set by the first report; every later report, and launchPurchase, return at once when it is
     * true, so store callbacks arriving after an outcome are ignored.
     */
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        productId = intent.getStringExtra("product_id");
        userId = intent.getStringExtra("user_id");
        orderId = intent.getStringExtra("order_id");
        LogUtil.info("--OneStorePurchaseActivity--start: productId=" + productId + ", userId=" + userId + ", orderId=" + orderId);

        String publicKey = SdkConfig.getInstance().getOneStorePublicKey();
        // Without a key no client is created: failure code 1005 goes out and close finishes the
        // activity, with releaseClient doing nothing since purchaseClient is still null.
        if (TextUtils.isEmpty(publicKey)) {
            reportFailure(1005);
            return;
        }
        purchaseClient = new PurchaseClient(this, publicKey);
        purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                if (!reported) {
                    checkBillingSupported();
                }
            }

            @Override
            public void onDisconnected() {
                reportFailure(-24);
            }

            @Override
            public void onErrorNeedUpdateException() {
                reportFailure(-23);
            }
        });
    }

    private void checkBillingSupported() {
        // Each error callback becomes one failure code: the store's own result code, or -21, -22
        // and -23 for the remote, security and update exceptions; only onSuccess continues the
        // flow.
        PurchaseClientReflection.isBillingSupportedAsync(purchaseClient, API_VERSION, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                launchPurchase();
            }

            @Override
            public void onError(IapResult result) {
                reportFailure(result.getCode());
            }

            @Override
            public void onErrorRemoteException() {
                reportFailure(-21);
            }

            @Override
            public void onErrorSecurityException() {
                reportFailure(-22);
            }

            @Override
            public void onErrorNeedUpdateException() {
                reportFailure(-23);
            }
        });
    }

    private void launchPurchase() {
        // Guards against billing success arriving after a report: close has then set
        // purchaseClient to null, and the call below would fail on it.
        if (reported) {
            return;
        }
        // orderId goes in as the developer payload and userId with it; the result comes back
        // through the listener below.
        purchaseClient.launchPurchaseFlowAsync(API_VERSION, this, REQUEST_CODE_PURCHASE, productId, "",
                OneStorePayHelper.IN_APP_TYPE, orderId, userId, false, new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        LogUtil.info("--OneStorePurchaseActivity--purchase onSuccess, " + purchaseData);
                        submitAndConsume(purchaseData);
                    }

                    @Override
                    public void onError(IapResult result) {
                        LogUtil.error("--OneStorePurchaseActivity--purchase onError, " + result);
                        // A user cancel is the only store error reported as cancel; every other,
                        // an already owned item included, becomes a failure with the store's code.
                        if (result == IapResult.RESULT_USER_CANCELED) {
                            reportCancel();
                            return;
                        }
                        if (result == IapResult.RESULT_ITEM_ALREADY_OWNED) {
                            // The earlier purchase is delivered by the consume check of the next pay.
                            Toast.makeText(OneStorePurchaseActivity.this, R.string.gateway_purchase_again, Toast.LENGTH_SHORT).show();
                        }
                        reportFailure(result.getCode());
                    }

                    @Override
                    public void onErrorRemoteException() {
                        reportFailure(-21);
                    }

                    @Override
                    public void onErrorSecurityException() {
                        reportFailure(-22);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        reportFailure(-23);
                    }
                });
    }

    /**
     * The purchase is consumed only after the gateway accepts its receipt. The receipt carries the
     * order id as its payload; userId goes to the analytics events as their uid.
     */
    private void submitAndConsume(final PurchaseData purchaseData) {
        OneStorePayHelper.getInstance().doSDKConsume(this, purchaseClient, purchaseData, userId, false,
                new OneStorePayHelper.PurchaseResultCallback() {
                    @Override
                    public void onPurchaseSuccess(String developerPayload, PurchaseData data) {
                        // developerPayload is not used: the success report carries the orderId
                        // from the intent extras, with the store's raw purchase data as receipt
                        // and its signature.
                        PurchaseInfo info = new PurchaseInfo();
                        info.setReceipt(data.getPurchaseData());
                        info.setReceiptSignature(data.getSignature());
                        reportSuccess(info);
                    }

                    @Override
                    public void onPurchaseFailure(int code) {
                        reportFailure(code);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After close has set purchaseClient to null, a late result is dropped, since no outcome
        // may follow the first.
        if (requestCode == REQUEST_CODE_PURCHASE && purchaseClient != null) {
            // The store's purchase screen answers here; the client then calls the purchase listener.
            purchaseClient.handlePurchaseData(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving before an outcome (e.g. the back key) counts as cancel.
        if (isFinishing() && !reported) {
            reportCancel();
        }
        // Runs on every destroy, so the client is terminated even when nothing was reported, as
        // after a configuration change where isFinishing is false; after a report it is already
        // null and this does nothing.
        releaseClient();
        super.onDestroy();
    }

    private void reportSuccess(PurchaseInfo info) {
        if (reported) {
            return;
        }
        reported = true;
        // With no pay callback in SdkConfig the outcome is dropped, but reported is still set and
        // the activity still closes.
        IGWSdkAPICallback.ISdkPayCallback callback = SdkConfig.getInstance().getPayCallback();
        if (callback != null) {
            callback.onPaySuccess(orderId, info);
        }
        close();
    }

    private void reportFailure(int storeCode) {
        if (reported) {
            return;
        }
        reported = true;
        // PayError.fromOneStoreCode turns the store or local code into the code and message logged
        // here; only the code reaches the callback.
        PayError error = PayError.fromOneStoreCode(storeCode);
        LogUtil.error("--OneStorePurchaseActivity--pay failure: " + error.code + "-" + error.message);
        IGWSdkAPICallback.ISdkPayCallback callback = SdkConfig.getInstance().getPayCallback();
        if (callback != null) {
            callback.onPayFailure(error.code);
        }
        close();
    }

    private void reportCancel() {
        if (reported) {
            return;
        }
        reported = true;
        IGWSdkAPICallback.ISdkPayCallback callback = SdkConfig.getInstance().getPayCallback();
        if (callback != null) {
            callback.onPayCancel();
        }
        close();
    }

    private void close() {
        releaseClient();
        // Skips finish when the activity is already finishing, as when reportCancel runs from
        // onDestroy.
        if (!isFinishing()) {
            finish();
        }
    }

    private void releaseClient() {
        if (purchaseClient != null) {
            purchaseClient.terminate();
            // Nulling the field makes a second call, as from onDestroy after close, do nothing,
            // and makes onActivityResult skip late results.
            purchaseClient = null;
        }
    }
}
