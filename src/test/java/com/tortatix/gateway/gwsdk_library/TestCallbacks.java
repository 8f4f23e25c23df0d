/*
 * Gives the gateway tests callback objects that only record what they receive in volatile fields,
 * plus waitFor, which polls until such a field is set. Results may be posted to the main looper,
 * which Robolectric does not run on its own, so waitFor idles the looper on each pass before it
 * tests the condition.
 */
package com.tortatix.gateway.gwsdk_library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortatix.gateway.gwsdk_library.bean.PurchaseInfo;

import java.util.function.BooleanSupplier;

/** Callback recorders for the gateway tests, and a wait that runs the main looper. */
final class TestCallbacks {

    /**
     * Every outcome also sets done, the flag that pay() waits on; the other fields tell which
     * outcome it was.
     */
    static final class Pay implements IGWSdkAPICallback.ISdkPayCallback {
        volatile boolean done;
        volatile boolean cancelled;
        /**
         * Boxed, so null means that no failure was reported.
         */
        volatile Integer failureCode;
        volatile String orderId;
        volatile PurchaseInfo info;

        @Override
        public void onPaySuccess(String orderId, PurchaseInfo info) {
            this.orderId = orderId;
            this.info = info;
            done = true;
        }

        @Override
        public void onPayFailure(int code) {
            failureCode = code;
            done = true;
        }

        @Override
        public void onPayCancel() {
            cancelled = true;
            done = true;
        }
    }

    static final class Consume implements IGWSdkAPICallback.ISdkConsumeCallback {
        /**
         * Stays null until onConsumeResult runs; the tests wait on code != null.
         */
        volatile Integer code;

        @Override
        public void onConsumeResult(int code) {
            this.code = code;
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, so callbacks posted there fire before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private TestCallbacks() {
    }
}
