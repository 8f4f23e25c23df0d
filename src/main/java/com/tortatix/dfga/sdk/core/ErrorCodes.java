package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

/**
 * The codes of the monitor events, and the app-wide values every event carries (set from the
 * task configs as they arrive; a config that leaves one unset keeps the earlier value).
 */
public class ErrorCodes {

    /** The platform itself went wrong, e.g. an event whose task has no valid info. */
    public static final int SDK_ERROR = 1001;
    /** A public call was given no context. */
    public static final int CONTEXT_NULL = 1010;
    /** A public call was given a task id below 1. */
    public static final int ILLEGAL_TASK_ID = 1011;
    /** A call was made too often (JsonMonitor). */
    public static final int FREQUENT_CALL = 1012;
    /** Repeated events were dropped (counts per event key). */
    public static final int REPEATED_EVENTS_DISCARDED = 1013;

    private static volatile int oneAppId;
    private static volatile String platform;
    private static volatile int mediaId;
    private static volatile int defaultTaskId;

    public static synchronized void onConfig(DfgaConfig config) {
        if (config.getOneAppId() > 0) {
            oneAppId = config.getOneAppId();
        }
        if (!NetworkUtils.isEmpty(config.getPlatform())) {
            platform = config.getPlatform();
        }
        if (config.getMediaId() > 0) {
            mediaId = config.getMediaId();
        }
        if (defaultTaskId < 1) {
            defaultTaskId = config.getTaskId();
        }
    }

    public static int getOneAppId(Context context) {
        return oneAppId;
    }

    public static String getPlatform(Context context) {
        return platform;
    }

    public static int getMediaId(Context context) {
        return mediaId;
    }

    /**
     * The first task initialised; monitor events without a task of their own go under it. 0 before
     * any init.
     */
    public static int getDefaultTaskId(Context context) {
        return defaultTaskId;
    }

    /**
     * The task's info as stored, unchecked; null for a task never initialised.
     */
    public static TaskInfo getTaskInfo(Context context, int taskId) {
        return TaskInfoStore.getInstance().getStoredTaskInfo(taskId);
    }
}
