package com.tortatix.dfga.sdk.config;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stop switches for event types "1" (custom events) and "2" (net events). An enabled switch
 * means events of that type are built but neither stored nor uploaded (BaseEvent.completeEvent).
 * The log server turns them on or off with the "stop" list of an upload reply; they hold for the
 * life of the process.
 */
public class ReportSwitch {

    private static final ReportSwitch INSTANCE = new ReportSwitch();

    private final Set<String> stoppedTypes = new HashSet<String>();

    public static ReportSwitch getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isTypeOneStopped(Context context) {
        return stoppedTypes.contains("1");
    }

    public synchronized boolean isTypeTwoStopped(Context context) {
        return stoppedTypes.contains("2");
    }

    /**
     * Replaces the stopped types; null stops none.
     */
    public synchronized void setStoppedTypes(Collection<String> types) {
        stoppedTypes.clear();
        if (types != null) {
            stoppedTypes.addAll(types);
        }
    }
}
