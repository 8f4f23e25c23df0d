package sdk.base.lib.util;

import android.content.Context;

/**
 * Facts about the app a context belongs to.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The application's label as shown to the user.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
