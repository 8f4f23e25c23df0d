/*
 * Drives the ONE store pay path of GWSdkPlatform end to end under Robolectric, against a local
 * GatewayTestServer. setUp sets pay type 1 and initialises the SDK with that server's url, and
 * each test calls the public API and then pumps the main looper through TestCallbacks.waitFor
 * until a callback has fired. Robolectric only records started activities, so pay() builds
 * OneStorePurchaseActivity from the recorded intent, and the purchase goes on from there.
 * PurchaseClient.testPurchasesPaid and server.replyCode choose the unpaid, accepted or rejected
 * outcome. tearDown resets the flag and the pay type because both are shared state that would
 * otherwise carry into the next test.
 */
package com.tortatix.gateway.gwsdk_library;

import static com.tortatix.gateway.gwsdk_library.TestCallbacks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.onestore.iap.api.PurchaseClient;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.tortatix.gateway.gwsdk_library.pay.OneStorePurchaseActivity;
import com.wm.shh.zx.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** ONE store pay through the public API, against the ONE store stand-in and a loopback gateway. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePayFlowTest {
    /**
     * Local gateway: its requests list records each call the SDK makes, and replyCode sets its
     * answer to a receipt submit.
     */
    private GatewayTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GatewayTestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pay type 1 makes PayManagerFactory return OneStorePayManager, so every pay in these
        // tests goes to ONE store.
        SdkConfig.getInstance().setPayType(1);
        GWSdkPlatform.getInstance().init(activity, new InitParam.Builder()
                .setAppId(23).setDeviceId("device-1").setUrl(server.url()).build());
        // A condition that is already true idles the main looper exactly once, letting work that
        // init posted there run before a test starts.
        waitFor(() -> true);
    }

    @After
    public void tearDown() {
        // Static flag: if it stayed true, the next test's unpaid purchase would be treated as
        // paid.
        PurchaseClient.testPurchasesPaid = false;
        SdkConfig.getInstance().setPayType(0);
        server.stop();
    }

    /** Pays through the purchase activity that OneStorePayHelper starts. */
    private ActivityController<OneStorePurchaseActivity> pay(String productId, String userId, String orderId,
                                                             TestCallbacks.Pay callback) throws Exception {
        GWSdkPlatform.getInstance().doSdkPay(activity, productId, userId, orderId, callback);
        // The intent that doSdkPay passed to startActivity is read back here; it must carry the
        // order id as the extra order_id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneStorePurchaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(orderId, started.getStringExtra("order_id"));
        ActivityController<OneStorePurchaseActivity> controller =
                Robolectric.buildActivity(OneStorePurchaseActivity.class, started).setup();
        waitFor(() -> callback.done);
        return controller;
    }

    @Test
    public void productsAreListedInWon() throws Exception {
        final AtomicReference<List<Product>> result = new AtomicReference<>();
        // The result comes back on the callback, so it is kept in an AtomicReference and polled by
        // waitFor.
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, Collections.singletonList("gem_k0"), false,
                new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
                    @Override
                    public void onQuerySuccess(List<Product> products) {
                        result.set(products);
                    }

                    @Override
                    public void onQueryFailure(int code) {
                        throw new AssertionError("query failed " + code);
                    }
                });
        waitFor(() -> result.get() != null);
        Product product = result.get().get(0);
        assertEquals("gem_k0", product.getProductId());
        assertEquals("KRW", product.getCurrency());
        // The symbol price is the won sign followed by the plain price, e.g. a price of 1100 gives
        // ₩1100.
        assertEquals("\u20a9" + product.getPrice(), product.getSymbolPrice());
    }

    @Test
    public void unpaidPurchaseEndsAsCancel() throws Exception {
        TestCallbacks.Pay callback = new TestCallbacks.Pay();
        ActivityController<OneStorePurchaseActivity> controller = pay("gem_k1", "uid-1", "GW-11", callback);
        // With testPurchasesPaid false the pay ends as a cancel, the purchase activity finishes
        // and the gateway gets no request.
        assertTrue(callback.cancelled);
        assertTrue(controller.get().isFinishing());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void paidPurchaseCarriesTheOrderIdToTheGatewayAndIsConsumed() throws Exception {
        PurchaseClient.testPurchasesPaid = true;
        TestCallbacks.Pay callback = new TestCallbacks.Pay();
        pay("gem_k2", "uid-2", "GW-12", callback);

        // The order id given to doSdkPay comes back in onPaySuccess, and the receipt names the
        // product.
        assertEquals("GW-12", callback.orderId);
        assertTrue(callback.info.getReceipt().contains("gem_k2"));
        LoopbackServer.Request submit = server.requests.get(0);
        assertEquals("/gw/onestore/submitReceipt", submit.path);
        assertEquals("GW-12", submit.fields.get("orderId"));

        // Consumed: nothing is left for the consume check before the next pay.
        TestCallbacks.Consume consume = new TestCallbacks.Consume();
        // The request count staying at 1 shows that the check sent no second receipt.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, "gem_k2", "uid-2", consume);
        waitFor(() -> consume.code != null);
        assertEquals(Integer.valueOf(0), consume.code);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void rejectedReceiptIsRestoredByTheNextConsumeCheck() throws Exception {
        PurchaseClient.testPurchasesPaid = true;
        // With reply code 7 the submit is refused, the pay ends in onPayFailure with -3, and the
        // purchase stays unconsumed.
        server.replyCode = 7;
        TestCallbacks.Pay callback = new TestCallbacks.Pay();
        pay("gem_k3", "uid-3", "GW-13", callback);
        assertEquals(Integer.valueOf(-3), callback.failureCode);

        server.replyCode = 1;
        TestCallbacks.Consume consume = new TestCallbacks.Consume();
        // With the gateway now answering 1, the check finds the unconsumed purchase and resubmits
        // it, still under order GW-13, as the second request.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, "gem_k3", "uid-3", consume);
        waitFor(() -> consume.code != null);
        assertEquals(Integer.valueOf(1), consume.code);
        assertEquals("GW-13", server.requests.get(1).fields.get("orderId"));
    }
}
