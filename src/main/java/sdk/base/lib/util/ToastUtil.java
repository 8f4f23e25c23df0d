/*
 * show checks whether it is already on the main looper and, if so, makes the toast at once.
 * Otherwise it posts the same work to a Handler bound to the main looper.
 */
package sdk.base.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import sdk.base.lib.AppContextProvider;

/**
 * A short Toast with the application context, shown on the main thread whatever thread asks.
 */
public final class ToastUtil {

    /**
     * Looper.getMainLooper works from any thread, so the class can first be loaded from a worker
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextProvider.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextProvider.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
