package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.brimemex.framework.base.device.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.cache.DiscardedKeyStore;
import com.tortatix.dfga.sdk.cache.EventKeyCache;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.event.LocalTaskEvent;
import com.tortatix.dfga.sdk.event.MonitorReporter;
import com.tortatix.dfga.sdk.service.ServiceType;
import com.tortatix.dfga.sdk.utils.LogUtils;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Decides which built events are stored, and when uploads run. A stored event asks for an upload
 * of its kind UPLOAD_DELAY_MS later, so events arriving together go in one batch. An upload that
 * leaves events behind (server unreachable, no domain yet, events the server asked to retry) is
 * tried again after a back-off that doubles from RETRY_DELAY_MS up to MAX_RETRY_DELAY_MS.
 */
public class EventReporter {

    public static final long UPLOAD_DELAY_MS = 2000;
    static final long RETRY_DELAY_MS = 60 * 1000;
    static final long MAX_RETRY_DELAY_MS = 30 * 60 * 1000;

    private static final EventReporter INSTANCE = new EventReporter();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dfga-upload-timer");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Kinds with an upload scheduled but not yet handed to the upload dispatcher. */
    private final Set<ServiceType> scheduled = EnumSet.noneOf(ServiceType.class);
    private int failures = 0;
    private long retryAt = 0;

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Completes a built event with its parameters (as a JSON object in "ext"), the task's ad ids
     * and the analytics device id (udid: ad id, else AppsFlyer id, else the device UUID), then
     * checks it against the repeat window. False means drop it: it repeats an event of the same
     * key too soon, and is only counted in DiscardedKeyStore.
     */
    public boolean accept(Context context, Event event, Map<String, String> params) {
        event.setExt(params == null || params.isEmpty() ? "NULL" : gson.toJson(params));
        DfgaConfig config = DfgaPlatform.getInstance().getConfig(parseTaskId(event.getTaskId()));
        event.setAdid(config == null || NetworkUtils.isEmpty(config.getAdId()) ? "NULL" : config.getAdId());
        event.setAfid(config == null || NetworkUtils.isEmpty(config.getAfId()) ? "NULL" : config.getAfId());
        event.setUdid(DeviceUtils.getDfgaUdid(context, config == null ? null : config.getAdId(),
                config == null ? null : config.getAfId()));
        synchronized (EventKeyCache.class) {
            if (!EventKeyCache.isAllowed(event)) {
                LogUtils.i("repeated event dropped: " + event);
                DiscardedKeyStore.increment(context, event.getTaskId() + "-" + event.getEventKey());
                return false;
            }
            EventKeyCache.put(event);
        }
        return true;
    }

    /**
     * Called once an event is stored: schedules the upload of its kind.
     */
    public void onEventSaved(Context context, Event event) {
        schedule(LocalTaskEvent.TYPE.equals(event.getType()) ? ServiceType.MONITOR : ServiceType.CLIENT,
                UPLOAD_DELAY_MS);
    }

    /**
     * Hands an upload of this kind to the upload dispatcher after delayMs (later while backing off).
     * Does nothing while one of this kind is already scheduled.
     */
    public void schedule(final ServiceType type, long delayMs) {
        long delay;
        synchronized (this) {
            if (!scheduled.add(type)) {
                return;
            }
            delay = Math.max(delayMs, retryAt - System.currentTimeMillis());
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (EventReporter.this) {
                    scheduled.remove(type);
                }
                DfgaPlatform.getInstance().enqueueRequest(type);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * An upload stopped with events left that it could not send: back off before the next.
     */
    public synchronized void onUploadFailed() {
        failures++;
        long delay = Math.min(RETRY_DELAY_MS << Math.min(failures - 1, 10), MAX_RETRY_DELAY_MS);
        retryAt = System.currentTimeMillis() + delay;
    }

    public synchronized void onUploadSucceeded() {
        failures = 0;
        retryAt = 0;
    }

    /**
     * Called by EventProcessor after each upload: reports the repeats dropped since the last
     * upload, and schedules another upload while events of that kind remain stored.
     */
    public void onUploadFinished(ServiceType type) {
        Context context = DfgaPlatform.getInstance().getContext();
        if (context == null) {
            return;
        }
        reportDiscardedKeys(context);
        boolean client = type != ServiceType.MONITOR && EventDatabase.getInstance().count(context, true) > 0;
        boolean monitor = type != ServiceType.CLIENT && EventDatabase.getInstance().count(context, false) > 0;
        if (client) {
            schedule(ServiceType.CLIENT, RETRY_DELAY_MS);
        }
        if (monitor) {
            schedule(ServiceType.MONITOR, RETRY_DELAY_MS);
        }
    }

    private void reportDiscardedKeys(Context context) {
        Map<String, Integer> counts = DiscardedKeyStore.getAll(context);
        if (counts.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        DiscardedKeyStore.clear(context);
        MonitorReporter.getInstance().report(context, ErrorCodes.getDefaultTaskId(context),
                String.valueOf(ErrorCodes.REPEATED_EVENTS_DISCARDED), "repeated events discarded", params);
    }

    private static int parseTaskId(String taskId) {
        try {
            return Integer.parseInt(taskId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
