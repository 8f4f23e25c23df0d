package com.tortatix.dfga.sdk.utils;

import android.util.Log;

/**
 * Logging of the dfga package. Errors are always written; the rest only in debug mode, which a
 * DfgaConfig with setDebugMode(true) turns on.
 */
public class LogUtils {

    private static final String TAG = "DfgaSDK";
    private static volatile boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
