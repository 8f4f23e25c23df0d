package com.brimemex.tool.console.log;

import sdk.base.lib.util.Logger;

/**
 * Log calls of the web-activity pages, written through the SDK's one Logger: d, v and w are debug
 * output (shown only while the debug switch is on), e is always written.
 */
public final class PLog {

    private static final String TAG = "activitysdk";

    private PLog() {
    }

    /**
     * Called when a page's debug flag is found; turns the SDK's one debug switch on or off.
     */
    public static void init(boolean debug) {
        Logger.setDebug(debug);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Logger.print(tag + " D: " + msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Logger.print(tag + " V: " + msg);
    }

    public static void w(String msg) {
        Logger.warn(TAG + " W: " + msg);
    }

    public static void e(String msg) {
        Logger.printError(TAG + " E: " + msg);
    }
}
