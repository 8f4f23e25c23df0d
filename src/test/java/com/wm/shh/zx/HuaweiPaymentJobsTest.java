/*
 * Runs the pay flow, from login to a confirmed order, in a game whose gateway_pay_type resource
 * reads 3 through GatewayPayTypeShadow. launch sets that value and sets SdkConfig's pay type to -1
 * before UnityStart.launch. close restores both and resets Iap.paidForTests, because these are
 * static and would otherwise carry into other tests. payAtCheckout starts doPay, waits for the
 * checkout activity the SDK starts for a result, builds that screen and hands its outcome to the
 * game's activity. Iap.paidForTests decides whether the checkout reports a payment.
 */
package com.wm.shh.zx;

import static com.wm.shh.zx.GamePay.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapCheckoutActivity;
import com.tortatix.gateway.gwsdk_library.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.SdkState;

/**
 * The pay jobs from the start in a game built with gateway_pay_type 3: Huawei IAP, with the orders
 * on the account server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GatewayPayTypeShadow.class)
public class HuaweiPaymentJobsTest {

    private UnityStart game;

    @Before
    public void launch() throws Exception {
        GatewayPayTypeShadow.payType = 3;
        SdkConfig.getInstance().setPayType(-1);
        game = UnityStart.launch();
    }

    @After
    public void close() {
        Iap.paidForTests = false;
        GatewayPayTypeShadow.payType = -1;
        SdkConfig.getInstance().setPayType(-1);
        game.close();
    }

    /**
     * Plays the checkout screen the SDK started for its result and hands the result to the game's
     * activity, or an empty one (the screen's answer lost) when not delivered.
     */
    private GamePay payAtCheckout(String productId, String orderSerial, boolean deliverResult) throws Exception {
        GamePay pay = GamePay.doPay(productId, orderSerial);
        // The checkout start can come in a later looper task after the order request, so the test
        // polls for it.
        assertTrue(game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult checkout = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(IapCheckoutActivity.class.getName(), checkout.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(IapCheckoutActivity.class, checkout.intent).setup().get();
        shadowOf(game.activity).receiveResult(checkout.intent,
                deliverResult ? shadowOf(screen).getResultCode() : Activity.RESULT_CANCELED,
                deliverResult ? shadowOf(screen).getResultIntent() : null);
        return pay;
    }

    @Test
    public void productsThenAnUnpaidAndAPaidPurchase() throws Exception {
        game.call("GetProductsInfo", "gem_h1;");
        // The price is matched by pattern, so an answer such as "gem_h1!$1.99;" passes whatever
        // the amount is.
        assertTrue(game.awaitMessage("AndroidHelper.OnGetAndroidProcutsInfo").matches("gem_h1!\\$\\d+\\.\\d\\d;"));

        String uid = GamePay.login(game);
        // paidForTests is still false, so the checkout cancels, yet the server has already created
        // an order on the huawei channel.
        assertEquals("cancel", payAtCheckout("gem_h1", "game-1", true).await(game));
        SdkState.Order unpaid = orders(game.server, "gem_h1").get(0);
        assertEquals("huawei", unpaid.channel);
        assertEquals("created", unpaid.status);

        Iap.paidForTests = true;
        assertEquals("success", payAtCheckout("gem_h1", "game-2", true).await(game));
        SdkState.Order paid = orders(game.server, "gem_h1").get(1);
        // The order's status can still change after the game hears success, so the test polls for
        // "confirmed".
        assertTrue(game.waitFor(() -> "confirmed".equals(paid.status)));
        assertEquals(uid, paid.uid);
        assertTrue(paid.receipt, paid.receipt.contains("gem_h1"));
        // The submit request must come before the confirm request in the server's log.
        assertTrue(game.server.requests.indexOf("POST /sdk/huaweiSubmitOrder")
                < game.server.requests.indexOf("POST /sdk/confirmOrder"));
    }

    @Test
    public void purchaseWhoseResultWasLostIsRestoredByTheNextPayNotByLogin() throws Exception {
        GamePay.login(game);
        Iap.paidForTests = true;
        // The purchase is paid but its result is dropped, so the game hears "cancel" while the
        // purchase stays owned.
        assertEquals("cancel", payAtCheckout("gem_h9", "game-9", false).await(game));

        // Huawei's service does nothing at login.
        game.call("doLogin", "");
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 2));
        assertFalse(game.server.requests.contains("POST /sdk/huaweiSubmitOrder"));

        // The next pay of that product submits the owned purchase under its order and tells the game
        // of success without a new order.
        assertEquals("success", GamePay.doPay("gem_h9", "game-10").await(game));
        assertEquals(1, orders(game.server, "gem_h9").size());
        // That order stops at "submitted", not "confirmed" as in the paid flow above.
        assertEquals("submitted", orders(game.server, "gem_h9").get(0).status);
    }
}
