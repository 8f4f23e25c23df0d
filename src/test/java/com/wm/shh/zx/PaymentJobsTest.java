/*
 * Runs the game's Google Play pay flow end to end under Robolectric with the shipped pay type.
 * Each test launches the game and logs in through GamePay where a pay needs a user. It then checks
 * the orders and requests that the game's server recorded, along with the messages sent to Unity.
 * BillingClient.testPurchasesPaid decides whether the store reports a purchase as paid. It is
 * static, so close clears it before closing the game. ownedCount opens its own billing connection
 * to count purchases the store still holds unconsumed.
 */
package com.wm.shh.zx;

import static com.wm.shh.zx.GamePay.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkState;

/**
 * The pay jobs from the start with the shipped gateway_pay_type 0: Google Play Billing through the
 * payment gateway, against the billing stand-in and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private UnityStart game;

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
    }

    @After
    public void close() {
        BillingClient.testPurchasesPaid = false;
        game.close();
    }

    @Test
    public void productsInfoSendsEachIdWithItsPrice() {
        // Ids go in as one string, each followed by ';'.
        game.call("GetProductsInfo", "gem_60;gem_300;");
        String info = game.awaitMessage("AndroidHelper.OnGetAndroidProcutsInfo");
        // Each id comes back in the same order as id!price; where the price is a dollar sign,
        // digits and two decimals. For example, gem_60!$0.99;gem_300!$4.99;.
        assertTrue(info, info.matches("gem_60!\\$\\d+\\.\\d\\d;gem_300!\\$\\d+\\.\\d\\d;"));
    }

    @Test
    public void unpaidPurchaseEndsAsCancelAfterTheOrderIsMade() throws Exception {
        String uid = GamePay.login(game);
        // Counted before the pay, so the last assert can show that the pay added no message.
        int messages = UnityPlayer.messages.size();
        GamePay pay = GamePay.doPay("gem_60", "game-1");
        // With testPurchasesPaid false, the store reports no payment, so the pay ends as cancel
        // after the order exists.
        assertEquals("cancel", pay.await(game));

        SdkState.Order order = orders(game.server, "gem_60").get(0);
        assertEquals("google", order.channel);
        assertEquals(uid, order.uid);
        assertEquals("created", order.status);
        // doPay's values as the order carries them: orderSerial also goes as the extra info.
        assertEquals("game-1", order.params.get("gameOrderId"));
        // The role id 9001, the server id 7 and the success URL are not passed in this call. They
        // are the values GamePay.doPay supplies.
        assertEquals("9001", order.params.get("gameRoleId"));
        assertEquals("7", order.params.get("gameServerId"));
        assertEquals("https://game.example/paid", order.params.get("gamePaySuccessUrl"));
        assertEquals("game-1", order.params.get("gameExtraInfo"));
        // An unpaid purchase has no receipt, so nothing is submitted.
        assertFalse(game.server.requests.contains("POST /googlepay/submitReceipt"));
        // SDKService's pay callbacks are empty: Unity is told nothing.
        assertEquals(messages, UnityPlayer.messages.size());
    }

    @Test
    public void aLogoutWhileTheProductIsQueriedEndsThePayAsFailed() throws Exception {
        GamePay.login(game);
        GamePay pay = GamePay.doPay("gem_70", "game-7");
        // The user logs out before the store's answer to the product query arrives.
        SdkSessionState.getInstance().clearUserInfo();
        assertEquals("fail -1 user is not logged in", pay.await(game));
        // The pay fails before any order is made, so the server holds none for gem_70.
        assertTrue(orders(game.server, "gem_70").isEmpty());
    }

    @Test
    public void paidPurchaseIsSubmittedAndTheOrderConfirmed() throws Exception {
        String uid = GamePay.login(game);
        BillingClient.testPurchasesPaid = true;
        // The pay reports success before the server confirms the order, hence the wait below.
        assertEquals("success", GamePay.doPay("gem_300", "game-3").await(game));

        // Polls until the order is confirmed, which happens only after the receipt has been
        // submitted.
        assertTrue(game.waitFor(() -> "confirmed".equals(orders(game.server, "gem_300").get(0).status)));
        SdkState.Order order = orders(game.server, "gem_300").get(0);
        assertTrue(order.receipt, order.receipt.contains("\"productId\":\"gem_300\""));
        // submitParams is JSON holding only appUserId, the uid from this test's login.
        assertEquals("{\"appUserId\":\"" + uid + "\"}", order.params.get("submitParams"));
        // Checks that the receipt submission comes before the confirm call in the server's request
        // list.
        assertTrue(game.server.requests.indexOf("POST /googlepay/submitReceipt")
                < game.server.requests.indexOf("POST /sdk/confirmOrder"));
    }

    @Test
    public void receiptTheGatewayRejectedShowsTheErrorAndIsRestoredAtTheNextLogin() throws Exception {
        GamePay.login(game);
        // The first submitReceipt answer is code 5, which the gateway turns into confirm error -3.
        GamePay.rejectOnce(game.server, "/googlepay/submitReceipt", "{\"code\":5,\"message\":\"rejected\",\"result\":null}");
        BillingClient.testPurchasesPaid = true;
        GamePay pay = GamePay.doPay("gem_900", "game-9");

        String text = game.activity.getString(R.string.global_lib_gw_server_confirm_error);
        assertEquals(text + " -3", GamePay.confirmAlert(game));
        assertEquals("fail -3 " + text, pay.await(game));
        // The rejected receipt was not credited, so the restore below is the first credit.
        assertTrue(game.server.state.creditedReceipts.isEmpty());

        // The store still owns the purchase: the next login hands it to the gateway without a word to the game.
        game.call("doLogin", "");
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 2));
        // The restore credits the receipt, but the order stays 'created' (checked below). In the
        // ONE store test, the order itself becomes paid.
        assertTrue(game.waitFor(() -> game.server.state.creditedReceipts.size() == 1));
        assertTrue(game.server.state.creditedReceipts.iterator().next().contains("\"productId\":\"gem_900\""));
        assertEquals("created", orders(game.server, "gem_900").get(0).status);
        // After the credit the purchase is consumed, so polling ends once the store holds nothing.
        assertTrue(game.waitFor(() -> ownedCount() == 0));
    }

    /** Purchases the store stand-in (process-wide, as the device's store account) holds unconsumed. */
    private int ownedCount() {
        // The purchases listener does nothing; only queryPurchases is used.
        BillingClient probe = BillingClient.newBuilder(game.activity).setListener((result, purchases) -> { }).build();
        probe.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Runs pending main-looper work, so the connection started above is set up before the
        // query.
        shadowOf(Looper.getMainLooper()).idle();
        // INAPP counts one-time products only, which is the type these pays buy.
        int count = probe.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
        // Ends the probe's connection so it does not stay open past the count.
        probe.endConnection();
        return count;
    }
}
