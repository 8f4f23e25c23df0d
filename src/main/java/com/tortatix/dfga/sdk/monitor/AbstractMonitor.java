/*
 * Counts calls per distinct parameter window, hands the batch to the subclass's flush about once a
 * second, and turns problems into error reports through MonitorReporter. record keys each window
 * by its parameter string and bumps its count under the instance lock, so a flush triggered from
 * record runs inside that lock. reportError and both check methods go through onError, which
 * settles the task id and tags the parameters with the concrete class name.
 */
package com.tortatix.dfga.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.core.ErrorCodes;
import com.tortatix.dfga.sdk.event.MonitorReporter;
import com.tortatix.dfga.sdk.param.ParamUtils;
import com.tortatix.dfga.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 抽象监控类
 */

abstract class AbstractMonitor implements Monitor {

    private static final long FLUSH_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(1);
    /**
     * -1 means nothing has been recorded yet; the first record only starts the clock.
     */
    private long lastFlushNanos = -1;

    private Context context;
    ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

    AbstractMonitor(Context context) {
        this.context = context;
    }

    @Override
    public void record(LinkedHashMap<String, String> window) {
        if (window == null || window.size() < 1) {
            return;
        }
        synchronized (this) {
            String key = ParamUtils.toParamString(window);
            if (counts.containsKey(key)) {
                int count = counts.get(key);
                counts.put(key, count + 1);
            } else {
                counts.put(key, 1);
            }
            // Flushing is driven by calls, so counts wait until a record arrives more than one
            // second after the last flush.
            flushIfDue();
        }
    }

    private void flushIfDue() {
        if (lastFlushNanos == -1) {
            lastFlushNanos = System.nanoTime();
        }

        if (System.nanoTime() - lastFlushNanos <= FLUSH_INTERVAL_NANOS) {
            return;
        }

        flush();
        lastFlushNanos = System.nanoTime();
    }

    protected void reportError(final String eventKey, final int count,
                               final Map<String, String> p) {
        String taskId = ErrorCodes.getDefaultTaskId(context) + "";
        // eventKey格式为 method-taskId
        if (eventKey.contains("-")) {
            // For "pay-12" the task id becomes "12" and the message is "pay-12-" plus the count;
            // keys without a dash keep the default task id.
            String[] keys = eventKey.split("-");
            if (keys.length > 1) {
                taskId = keys[1];
            }
        }
        onError(taskId, ErrorCodes.FREQUENT_CALL, eventKey + '-'
                + count, p);
    }

    @Override
    public void onError(String taskId, int error, String errorMsg,
                        Map<String, String> p) {
        LogUtils.e("code = " + error + ", msg = " + errorMsg);
        // An empty or non-numeric task id is replaced by the default one before it is parsed.
        if (TextUtils.isEmpty(taskId) || !TextUtils.isDigitsOnly(taskId)) {
            taskId = ErrorCodes.getDefaultTaskId(context) + "";
        }
        if (p == null) {
            p = new HashMap<String, String>();
        }
        // The caller's map, or a new one when null, gets a "class" entry, so a passed-in map is
        // changed.
        p.put("class",
                this.getClass().getName());
        MonitorReporter.getInstance().report(context, Integer.parseInt(taskId), String.valueOf(error),
                errorMsg, p);
    }

    @Override
    public void checkContext(Context context, int taskId, int error,
                             Map<String, String> p) {
        if (context == null) {
            onError(taskId > 0 ? String.valueOf(taskId) : "", error, "context is null!!!", p);
        }
    }

    @Override
    public void checkTaskId(int taskId, int error, Map<String, String> p) {
        if (taskId < 1) {
            onError(String.valueOf(taskId), error, "the input taskId is " + taskId + " which is illegal!!!", p);
        }
    }
}
