/*
 * Holds one process-wide debug switch; the field is volatile, so a value set on one thread is seen
 * by readers on any other.
 */
package com.tortatix.gateway.gwsdk_library.util;

/**
 * The gateway's debug switch.
 */
public class DebugUtil {
    private static volatile boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
