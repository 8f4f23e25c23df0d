package com.wm.shh.zx;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import sdk.base.lib.util.CallGuard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.SdkState;
import standin.StandInServer;

/**
 * Test helper for the pay jobs: Unity's doPay with a recorder around the pay callback SDKService
 * gives the SDK (whose methods are empty), so a test sees what the game is told; plus the orders on
 * the stand-in server.
 */
final class GamePay implements IPwrdSdkAPICallback.IPwrdPayCallback {

    private final IPwrdSdkAPICallback.IPwrdPayCallback game;
    /** "cancel", "success" or "fail CODE MESSAGE"; null while the pay runs. */
    volatile String heard;

    private GamePay(IPwrdSdkAPICallback.IPwrdPayCallback game) {
        this.game = game;
    }

    /**
     * Unity's doPay. Only the call itself runs here; every answer to it comes back through later
     * tasks of the main looper, so the recorder is in place before any of them.
     */
    static GamePay doPay(String productId, String orderSerial) throws InterruptedException {
        // A pay within CallGuard's window of the last one is a double tap and dropped.
        Thread.sleep(CallGuard.WINDOW_MS);
        SdkSessionState session = SdkSessionState.getInstance();
        IPwrdSdkAPICallback.IPwrdPayCallback before = session.getPayCallback();
        SDKService.jniCall("doPay", "{\"roleId\":\"9001\",\"gameServerId\":\"7\",\"orderSerial\":\"" + orderSerial
                + "\",\"productId\":\"" + productId + "\",\"payCbUrl\":\"https://game.example/paid\"}");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && session.getPayCallback() == before; i++) {
            looper.runOneTask();
        }
        assertNotSame("doPay was not taken", before, session.getPayCallback());
        GamePay pay = new GamePay(session.getPayCallback());
        session.setPayCallback(pay);
        return pay;
    }

    /** Waits until the game's callback has been told the outcome, and returns it. */
    String await(UnityStart start) {
        start.waitFor(() -> heard != null);
        return heard;
    }

    @Override
    public void onPaySuccess() {
        heard = "success";
        game.onPaySuccess();
    }

    @Override
    public void onPayFail(int code, String msg) {
        heard = "fail " + code + " " + msg;
        game.onPayFail(code, msg);
    }

    @Override
    public void onPayCancel() {
        heard = "cancel";
        game.onPayCancel();
    }

    /** Waits for the SDK's alert to show, returns its text and presses its OK button. */
    static String confirmAlert(UnityStart start) {
        AtomicReference<AlertDialog> alert = new AtomicReference<>();
        start.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    alert.set((AlertDialog) dialog);
                    return true;
                }
            }
            return false;
        });
        if (alert.get() == null) {
            throw new AssertionError("no alert shown");
        }
        String text = ((TextView) alert.get().findViewById(android.R.id.message)).getText().toString();
        alert.get().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    /** Logs in as a new guest through the public call; returns the uid the game heard. */
    static String login(UnityStart start) {
        LoginApi.guestLogin(start.activity, false);
        return start.awaitMessage("AndroidHelper.onLogin").split("\t")[0];
    }

    /** The orders the stand-in server made for that product, oldest first. */
    static List<SdkState.Order> orders(StandInServer server, String productId) {
        List<SdkState.Order> found = new ArrayList<>();
        synchronized (server.state.orders) {
            for (SdkState.Order order : server.state.orders.values()) {
                if (productId.equals(order.params.get("productId"))) {
                    found.add(order);
                }
            }
        }
        return found;
    }

    /** The server answers the first request to that path with an error of its own kind; later ones as before. */
    @SuppressWarnings("unchecked")
    static void rejectOnce(StandInServer server, String path, String answer) throws ReflectiveOperationException {
        Field routes = StandInServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        StandInServer.Route real = ((Map<String, StandInServer.Route>) routes.get(server)).get(path);
        AtomicBoolean rejected = new AtomicBoolean();
        server.route(path, r -> rejected.getAndSet(true) ? real.handle(r) : StandInServer.json(answer));
    }
}
