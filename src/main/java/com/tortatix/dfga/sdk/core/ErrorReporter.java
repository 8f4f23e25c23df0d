package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.event.MonitorReporter;

import java.util.Map;

/**
 * Reports a fault of the platform itself as a monitor event under the default task.
 */
public class ErrorReporter {

    public static void report(Context context, String msg, Map<String, String> params) {
        MonitorReporter.getInstance().report(context, ErrorCodes.getDefaultTaskId(context),
                String.valueOf(ErrorCodes.SDK_ERROR), msg, params);
    }
}
