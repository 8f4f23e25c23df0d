/*
 * Turns an error into a LocalTaskEvent keyed "DfgaMonitor" and hands it to the platform's event
 * queue. The error is logged first, so it is still seen when no context is available and nothing
 * is queued.
 */
package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues a monitor event ("DfgaMonitor") carrying the error code and message with the given
 * parameters.
 */
public class MonitorReporter {

    public static final String EVENT_KEY = "DfgaMonitor";

    private static final MonitorReporter INSTANCE = new MonitorReporter();

    public static MonitorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int taskId, String errorCode, String errorMsg, Map<String, String> p) {
        LogUtils.e("monitor " + errorCode + " task " + taskId + ": " + errorMsg);
        // Falls back to the platform's context; when both are null the report ends after logging.
        Context ctx = context != null ? context : DfgaPlatform.getInstance().getContext();
        if (ctx == null) {
            return;
        }
        // The caller's map is copied, not changed; errorCode and errorMessage overwrite same-named
        // keys from p.
        Map<String, String> params = p == null ? new HashMap<String, String>() : new HashMap<String, String>(p);
        params.put("errorCode", errorCode);
        params.put("errorMessage", errorMsg);
        DfgaPlatform.getInstance().enqueueEvent(new LocalTaskEvent(ctx, taskId, EVENT_KEY, params));
    }
}
