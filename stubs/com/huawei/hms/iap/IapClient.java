// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.IapClient): an unpaid store. The environment is ready,
// every product id asked for is a consumable priced from its id, nothing is owned, and every checkout ends
// as a user cancel. With Iap.paidForTests a checkout pays: purchase data and signature are computed from
// the request, and the purchase stays owned until consumed by its token.
package com.huawei.hms.iap;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    static final int ORDER_STATE_SUCCESS = 0;
    static final int ORDER_STATE_CANCEL = 60000;
    static final int ORDER_PRODUCT_OWNED = 60051;
    static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    private static final String EXTRA_PRODUCT_ID = "iap.productId";
    private static final String EXTRA_PRICE_TYPE = "iap.priceType";
    private static final String EXTRA_PAYLOAD = "iap.developerPayload";
    private static final String EXTRA_PACKAGE = "iap.packageName";
    private static final String EXTRA_RETURN_CODE = "iap.returnCode";
    private static final String EXTRA_DATA = "iap.inAppPurchaseData";
    private static final String EXTRA_SIGNATURE = "iap.inAppDataSignature";

    /** Owned (paid, not yet consumed) purchases by token: {productId, purchase data, signature}. */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * This is always ready; the real check fails, for example with 60050, when no HUAWEI ID is
     * signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Tasks.fromResult(new IsEnvReadyResult());
    }

    /**
     * Requested ids are deduplicated and each becomes a product, and other price types give an
     * empty list; the real store returns only products configured for the app.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        if (req.getPriceType() == PriceType.IN_APP_CONSUMABLE && req.getProductIds() != null) {
            for (String id : new LinkedHashSet<>(req.getProductIds())) list.add(product(id));
        }
        return Tasks.fromResult(new ProductInfoResult(list));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        // Owned purchases live only in this process's memory and are shared by every client; the
        // real store keeps them on its server, so they outlast a restart.
        synchronized (OWNED) {
            if (req.getPriceType() == PriceType.IN_APP_CONSUMABLE) {
                for (String[] owned : OWNED.values()) {
                    data.add(owned[1]);
                    signatures.add(owned[2]);
                }
            }
        }
        return Tasks.fromResult(new OwnedPurchasesResult(data, signatures));
    }

    /** The result's status resolves to the stand-in checkout screen, which carries the request. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent checkout = new Intent(activity, IapCheckoutActivity.class)
                .putExtra(EXTRA_PRODUCT_ID, req.getProductId())
                .putExtra(EXTRA_PRICE_TYPE, req.getPriceType())
                .putExtra(EXTRA_PAYLOAD, req.getDeveloperPayload())
                .putExtra(EXTRA_PACKAGE, activity.getPackageName());
        return Tasks.fromResult(new PurchaseIntentResult(new Status(ORDER_STATE_SUCCESS, "checkout", checkout)));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (OWNED) {
            if (OWNED.remove(req.getPurchaseToken()) != null) {
                return Tasks.fromResult(new ConsumeOwnedPurchaseResult());
            }
        }
        return Tasks.fromException(new IapApiException(new Status(ORDER_PRODUCT_NOT_OWNED, "product not owned", null)));
    }

    /**
     * Reads the checkout screen's result. A null Intent (the screen was left) is a cancel; the checkout
     * request Intent itself (handed back unchanged, e.g. under Robolectric) is settled here.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
        if (data.hasExtra(EXTRA_RETURN_CODE)) {
            return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, -1),
                    data.getStringExtra(EXTRA_DATA), data.getStringExtra(EXTRA_SIGNATURE));
        }
        return checkout(data);
    }

    static Intent resultIntent(PurchaseResultInfo info) {
        return new Intent().putExtra(EXTRA_RETURN_CODE, info.getReturnCode())
                .putExtra(EXTRA_DATA, info.getInAppPurchaseData())
                .putExtra(EXTRA_SIGNATURE, info.getInAppDataSignature());
    }

    static PurchaseResultInfo checkout(Intent request) {
        if (!Iap.paidForTests) return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
        String productId = request.getStringExtra(EXTRA_PRODUCT_ID);
        String payload = request.getStringExtra(EXTRA_PAYLOAD);
        String packageName = request.getStringExtra(EXTRA_PACKAGE);
        long time = System.currentTimeMillis();
        String token = hex(sha256(packageName + "|" + productId + "|" + payload + "|" + time + "|"
                + SEQUENCE.incrementAndGet()));
        ProductInfo product = product(productId);
        String data;
        try {
            data = new JSONObject()
                    .put("orderId", time + "." + token.substring(0, 12))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("productName", product.getProductName())
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token)
                    .put("consumptionState", 0)
                    .put("kind", request.getIntExtra(EXTRA_PRICE_TYPE, PriceType.IN_APP_CONSUMABLE))
                    .put("price", product.getMicrosPrice())
                    .put("currency", product.getCurrency())
                    .toString();
        } catch (JSONException e) {
            return new PurchaseResultInfo(-1, null, null);
        }
        // This is a plain SHA-256 digest of the data, not a signature made with the store's key as
        // in HMS, so checking it against the app's IAP public key fails.
        String signature = Base64.encodeToString(sha256(data), Base64.NO_WRAP);
        synchronized (OWNED) {
            for (String[] owned : OWNED.values()) {
                if (owned[0].equals(productId)) return new PurchaseResultInfo(ORDER_PRODUCT_OWNED, null, null);
            }
            OWNED.put(token, new String[]{productId, data, signature});
        }
        return new PurchaseResultInfo(ORDER_STATE_SUCCESS, data, signature);
    }

    /** A consumable priced from its id: 0.99 to 49.99 USD. */
    static ProductInfo product(String productId) {
        long cents = 99 + 100L * Math.floorMod(productId.hashCode(), 50);
        return new ProductInfo(productId, productId, "In-app item " + productId, "USD", cents * 10000,
                String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100));
    }
}
