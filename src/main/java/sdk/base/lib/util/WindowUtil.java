package sdk.base.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps a game's full-screen mode while a dialog shows: beforeShow makes the dialog window
 * unfocusable so showing it does not bring the system bars back, afterShow gives it the system UI
 * flags of the activity under it, completeShow makes it focusable again. A null window is left alone.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    public static void beforeShow(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @SuppressWarnings("deprecation")
    public static void afterShow(Window window) {
        if (window == null) {
            return;
        }
        Activity activity = activityOf(window.getContext());
        if (activity != null && activity.getWindow() != null) {
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    public static void completeShow(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
