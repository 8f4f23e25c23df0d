package sdk.base.lib.util;

import android.util.Log;

/**
 * The SDK's one logger. Debug output is written only while the debug switch is on; errors always.
 * Callers reach the same output under several names (d/debug/info/print/log, w/warn,
 * e/error/printError, exception/logException/printException).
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

    /**
     * The server's log switch; it sets the same debug switch as setDebug.
     */
    public static void setLogEnabled(boolean enabled) {
        debug = enabled;
    }

    /**
     * Output goes straight to logcat, so nothing is held back; called when the app exits.
     */
    public static void flush() {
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

    public static void debug(String msg) {
        print(msg);
    }

    public static void debug(String msg, Throwable t) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg), t);
        }
    }

    public static void d(String msg) {
        print(msg);
    }

    public static void d(String msg, Throwable t) {
        debug(msg, t);
    }

    public static void debugThrowable(String msg, Throwable t) {
        debug(msg, t);
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg, Throwable t) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg), t);
        }
    }

    /**
     * Configuration problems: written whether or not debug is on.
     */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (debug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void error(String msg) {
        printError(msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        printError(msg);
    }

    public static void e(String msg, Throwable t) {
        error(msg, t);
    }

    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logException(String msg, Throwable t) {
        error(msg, t);
    }
}
