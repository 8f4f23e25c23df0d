/*
 * Runs the Google Play pay flow through GWSdkPlatform's public API, using the library's
 * BillingClient and a local gateway that records each receipt submit and answers with a code the
 * test can set. The tests cover product queries, including one made right after a release and a
 * new init. They also cover an unpaid purchase, a paid one submitted and consumed, and receipts
 * the gateway rejects. A rejected receipt stays owned until a later consumeBeforePay or
 * loginSuccessConsume submits it again. The static BillingClient.testPurchasesPaid decides whether
 * a purchase comes back paid. ownedCount() asks a separate billing client how many purchases are
 * still unconsumed.
 */
package com.tortatix.gateway.gwsdk_library;

import static com.tortatix.gateway.gwsdk_library.TestCallbacks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.wm.shh.zx.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Google Play pay through the public API, against the billing stand-in and a loopback gateway. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayFlowTest {
    private GatewayTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GatewayTestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConfig.getInstance().setPayType(0);
        // App id 23 and device id "device-1" reappear later in the submitted form fields.
        GWSdkPlatform.getInstance().init(activity, new InitParam.Builder()
                .setAppId(23).setDeviceId("device-1").setUrl(server.url()).build());
        waitFor(() -> true);
    }

    @After
    public void tearDown() {
        // Resets the static paid flag so the next test starts with unpaid purchases again.
        BillingClient.testPurchasesPaid = false;
        server.stop();
    }

    /**
     * Blocks until the query callback has run. A failure callback throws, so a failed query fails
     * the calling test.
     */
    private List<Product> products(String... productIds) throws Exception {
        final AtomicReference<List<Product>> result = new AtomicReference<>();
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, Arrays.asList(productIds), false,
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
        return result.get();
    }

    @Test
    public void productsAreListedAsAsked() throws Exception {
        List<Product> products = products("gem_a", "gem_b");
        assertEquals(2, products.size());
        // Products come back in the order of the ids asked for, so index 1 is "gem_b".
        Product second = products.get(1);
        assertEquals("gem_b", second.getProductId());
        assertEquals("USD", second.getCurrency());
        // The price is expected to be a whole number in string form.
        assertTrue(Long.parseLong(second.getPrice()) > 0);
    }

    @Test
    public void aQueryRightAfterInitWaitsForTheConnectionAlsoAfterARelease() throws Exception {
        // Released and initialized again; the query comes before the new client has connected.
        SdkCore.getInstance().release(activity);
        GWSdkPlatform.getInstance().init(activity, new InitParam.Builder()
                .setAppId(23).setDeviceId("device-1").setUrl(server.url()).build());
        // The query must wait for the new client to connect and still return the product asked
        // for.
        assertEquals("gem_c", products("gem_c").get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseEndsAsCancelAndSubmitsNothing() throws Exception {
        TestCallbacks.Pay pay = new TestCallbacks.Pay();
        // The arguments are the product id, the app user id and the gateway order id.
        GWSdkPlatform.getInstance().doSdkPay(activity, "gem_1", "uid-1", "GW-1", pay);
        waitFor(() -> pay.done);
        assertTrue(pay.cancelled);
        // An unpaid purchase never reaches the gateway.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void paidPurchaseIsSubmittedUnderTheGatewayOrderAndConsumed() throws Exception {
        BillingClient.testPurchasesPaid = true;
        TestCallbacks.Pay pay = new TestCallbacks.Pay();
        GWSdkPlatform.getInstance().doSdkPay(activity, "gem_2", "uid-2", "GW-2", pay);
        waitFor(() -> pay.done);

        // The gateway order id given to doSdkPay comes back as the order id of the result.
        assertEquals("GW-2", pay.orderId);
        assertTrue(pay.info.getReceipt().contains("gem_2"));
        assertFalse(pay.info.getReceiptSignature().isEmpty());
        LoopbackServer.Request submit = server.requests.get(0);
        // The receipt goes to the base URL plus "/googlepay/submitReceipt".
        assertEquals("/gw/googlepay/submitReceipt", submit.path);
        assertEquals("GW-2", submit.fields.get("orderId"));
        assertEquals("23", submit.fields.get("appId"));
        assertTrue(submit.fields.get("deviceInfo").contains("\"deviceId\":\"device-1\""));
        // submitParams carries the app user id as a small JSON object.
        assertEquals("{\"appUserId\":\"uid-2\"}", submit.fields.get("submitParams"));
        // Once the gateway accepts the receipt, the purchase is consumed and nothing stays owned.
        assertEquals(0, ownedCount());
    }

    @Test
    public void rejectedReceiptStaysOwnedUntilTheGatewayAcceptsIt() throws Exception {
        BillingClient.testPurchasesPaid = true;
        // Code 5 is not a success code, so the pay fails with -3 and the purchase is not consumed.
        server.replyCode = 5;
        TestCallbacks.Pay pay = new TestCallbacks.Pay();
        GWSdkPlatform.getInstance().doSdkPay(activity, "gem_3", "uid-3", "GW-3", pay);
        waitFor(() -> pay.done);
        assertEquals(Integer.valueOf(-3), pay.failureCode);
        assertEquals(1, ownedCount());

        // The next pay of that product first restores it; 0 is a success code too.
        server.replyCode = 0;
        TestCallbacks.Consume consume = new TestCallbacks.Consume();
        GWSdkPlatform.getInstance().consumeBeforePay(activity, "gem_3", "uid-3", consume);
        waitFor(() -> consume.code != null);
        // Code 1 means an owned purchase was submitted and consumed, as the second request and the
        // owned count of zero show.
        assertEquals(Integer.valueOf(1), consume.code);
        assertEquals(2, server.requests.size());
        assertEquals("{\"appUserId\":\"uid-3\"}", server.requests.get(1).fields.get("submitParams"));
        assertEquals(0, ownedCount());

        TestCallbacks.Consume again = new TestCallbacks.Consume();
        GWSdkPlatform.getInstance().consumeBeforePay(activity, "gem_3", "uid-3", again);
        waitFor(() -> again.code != null);
        // With nothing left owned, a second call reports 0 and makes no request.
        assertEquals(Integer.valueOf(0), again.code);
    }

    @Test
    public void loginRestoreSubmitsTheOwnedPurchaseSilently() throws Exception {
        BillingClient.testPurchasesPaid = true;
        // The gateway rejects with -1, so the purchase stays owned.
        server.replyCode = -1;
        TestCallbacks.Pay pay = new TestCallbacks.Pay();
        GWSdkPlatform.getInstance().doSdkPay(activity, "gem_4", "uid-4", "GW-4", pay);
        waitFor(() -> pay.done);
        assertNotNull(pay.failureCode);
        assertEquals(1, ownedCount());

        server.replyCode = 1;
        // loginSuccessConsume takes no callback, so the test waits on the owned count instead.
        GWSdkPlatform.getInstance().loginSuccessConsume(activity, "uid-4");
        waitFor(() -> ownedCount() == 0);
        // The earlier rejected submit plus the one made during login restore.
        assertEquals(2, server.requests.size());
    }

    /** Purchases the store stand-in still holds unconsumed. */
    private int ownedCount() {
        // A separate client with an empty listener, so counting does not touch the SDK's own
        // client or its listener.
        BillingClient probe = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        probe.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Idling delivers the connection setup before the query runs.
        shadowOf(Looper.getMainLooper()).idle();
        int count = probe.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
        // The probe's connection is ended so it does not stay open after the count.
        probe.endConnection();
        return count;
    }
}
