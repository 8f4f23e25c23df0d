/*
 * Runs the game's ONE store pay flow end to end under Robolectric, with GatewayPayTypeShadow
 * giving the gateway pay type 1. Each test launches the game, logs in through GamePay, starts a
 * pay and plays the purchase screen the gateway opens. It then reads the orders and requests that
 * the game's server recorded. PurchaseClient.testPurchasesPaid decides whether the store reports a
 * purchase as paid. It is static, so close resets it along with the pay type. ownedCount counts
 * what the store still holds unconsumed.
 */
package com.wm.shh.zx;

import static com.wm.shh.zx.GamePay.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimemex.pwm.R;
import com.onestore.iap.api.PurchaseClient;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.onestore.OneStorePayHelper;
import com.tortatix.gateway.gwsdk_library.pay.OneStorePurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

import standin.SdkState;

/** The pay jobs from the start in a game built with gateway_pay_type 1: ONE store through the payment gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GatewayPayTypeShadow.class)
public class OneStorePaymentJobsTest {

    private UnityStart game;

    @Before
    public void launch() throws Exception {
        // Set before setPayType(-1) and launch, so the value the gateway reads again during launch
        // is 1.
        GatewayPayTypeShadow.payType = 1;
        // The gateway keeps the value it read first in this process: have it read the resource again.
        SdkConfig.getInstance().setPayType(-1);
        game = UnityStart.launch();
    }

    @After
    public void close() {
        // These values are static and would carry into the next test in the same process, so a
        // paid setting and pay type 1 are undone here.
        PurchaseClient.testPurchasesPaid = false;
        GatewayPayTypeShadow.payType = -1;
        SdkConfig.getInstance().setPayType(-1);
        game.close();
    }

    /** Plays the ONE store purchase screen the gateway started, as the system would. */
    private GamePay payOnPurchaseScreen(String productId, String orderSerial) throws Exception {
        // doPay only starts the pay. Its result arrives later through await, once the purchase
        // screen has run.
        GamePay pay = GamePay.doPay(productId, orderSerial);
        // Fails the test if waitFor gives up before the gateway starts any activity.
        assertTrue(game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null));
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(OneStorePurchaseActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started activity by itself, so the captured intent is built
        // into the purchase activity and driven through setup here.
        Robolectric.buildActivity(OneStorePurchaseActivity.class, started).setup();
        return pay;
    }

    @Test
    public void productsInWonThenAnUnpaidAndAPaidPurchase() throws Exception {
        game.call("GetProductsInfo", "gem_k1;");
        // The whole string must match: the id, '!', the won sign, digits and ';'. For example,
        // gem_k1!₩1200;.
        assertTrue(game.awaitMessage("AndroidHelper.OnGetAndroidProcutsInfo").matches("gem_k1!₩\\d+;"));

        String uid = GamePay.login(game);
        // testPurchasesPaid is still false, so the store reports no payment and the pay ends as
        // cancel. The order has already been created on the server.
        assertEquals("cancel", payOnPurchaseScreen("gem_k1", "game-1").await(game));
        // get(0) is this first pay's order. The second pay below adds get(1).
        SdkState.Order unpaid = orders(game.server, "gem_k1").get(0);
        assertEquals("onestore", unpaid.channel);
        assertEquals("created", unpaid.status);

        PurchaseClient.testPurchasesPaid = true;
        assertEquals("success", payOnPurchaseScreen("gem_k1", "game-2").await(game));
        SdkState.Order paid = orders(game.server, "gem_k1").get(1);
        // Confirmation comes after the pay result, so the status is polled rather than read once.
        assertTrue(game.waitFor(() -> "confirmed".equals(paid.status)));
        assertEquals(uid, paid.uid);
        // The receipt's developerPayload is the order id, which ties the store purchase to this
        // order.
        assertTrue(paid.receipt, paid.receipt.contains("\"developerPayload\":\"" + paid.id + "\""));
        assertTrue(game.server.requests.contains("POST /onestore/submitReceipt"));
    }

    @Test
    public void receiptTheGatewayRejectedShowsTheErrorAndIsRestoredAtTheNextLogin() throws Exception {
        GamePay.login(game);
        // The first receipt submission is answered with code 5, which the gateway reports as
        // confirm error -3.
        GamePay.rejectOnce(game.server, "/onestore/submitReceipt", "{\"code\":5,\"message\":\"rejected\",\"result\":null}");
        PurchaseClient.testPurchasesPaid = true;
        GamePay pay = payOnPurchaseScreen("gem_k9", "game-9");

        String text = game.activity.getString(R.string.global_lib_gw_server_confirm_error);
        // The alert shows the confirm-error text followed by the code. The pay result puts them in
        // the other order, as 'fail -3 <text>'.
        assertEquals(text + " -3", GamePay.confirmAlert(game));
        assertEquals("fail -3 " + text, pay.await(game));

        game.call("doLogin", "");
        // A second onLogin message shows that the new login has finished, and the restore runs as
        // part of it.
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 2));
        // The receipt carries its order: the restore credits that order.
        SdkState.Order order = orders(game.server, "gem_k9").get(0);
        assertTrue(game.waitFor(() -> "paid".equals(order.status)));
        assertEquals(1, game.server.state.creditedReceipts.size());
        // Polled, because consuming the restored purchase follows the credit. Zero owned means the
        // store no longer holds it.
        assertTrue(game.waitFor(() -> ownedCount() == 0));
    }

    /** Purchases the store stand-in (process-wide, as the device's store account) holds unconsumed. */
    private int ownedCount() {
        // This is a separate client from the gateway's. The store keeps purchases for the whole
        // process, so this client sees what the gateway bought.
        PurchaseClient probe = new PurchaseClient(game.activity, "probe");
        // The listener callbacks are empty: the query below does not wait for the connection to be
        // announced.
        probe.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onErrorNeedUpdateException() {
            }
        });
        try {
            // The query the gateway's PurchaseClientReflection makes.
            Method query = PurchaseClient.class.getDeclaredMethod("queryPurchasesSync", int.class, String.class);
            query.setAccessible(true);
            // The size of the returned list is the number of purchases still unconsumed.
            return ((List<?>) query.invoke(probe, 5, OneStorePayHelper.IN_APP_TYPE)).size();
        } catch (ReflectiveOperationException e) {
            // A missing or changed method fails the test instead of reading as zero owned.
            throw new AssertionError(e);
        } finally {
            // terminate runs whether the query returned or threw, so no connection outlives the
            // probe.
            probe.terminate();
        }
    }
}
