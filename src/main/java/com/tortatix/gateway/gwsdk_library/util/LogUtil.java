/*
 * Writes to the Android log under one shared tag that setTag can change; debug, info and log are
 * dropped unless setEnabled(true) has been called, while error always writes.
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.util.Log;

/**
 * The gateway's log. Errors are always written; the rest only while enabled.
 */
public class LogUtil {
    private static volatile String tag = "GateWaySDK";
    private static volatile boolean enabled;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Same as debug, so it is silent while logging is disabled.
     */
    public static void log(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf passes a null message on as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
