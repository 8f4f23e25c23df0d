package sdk.base.lib.util;

import android.util.Log;

/**
 * The SDK's one logger. Debug output is written only while the debug switch is on; errors always.
 */
public final class Logger {

    private static final String TAG = "PwrdSDK";
    private static volatile boolean debug;

    private Logger() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void print(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void printError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void printException(String tag, Exception e) {
        Log.e(TAG, tag, e);
    }
}
