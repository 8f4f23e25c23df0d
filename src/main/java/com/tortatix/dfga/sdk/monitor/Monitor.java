package com.tortatix.dfga.sdk.monitor;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches the platform's public calls: counts their parameter windows and reports misuse as
 * monitor events.
 */
public interface Monitor {

    /**
     * Counts one call, given as its ordered parameters ("method", "taskId", then the call's own).
     */
    void record(LinkedHashMap<String, String> window);

    void onError(String taskId, int error, String errorMsg, Map<String, String> p);

    /**
     * Reports error when context is null.
     */
    void checkContext(Context context, int taskId, int error, Map<String, String> p);

    /**
     * Reports error when taskId is below 1.
     */
    void checkTaskId(int taskId, int error, Map<String, String> p);

    /**
     * Reports what has been counted and starts counting anew.
     */
    void flush();
}
