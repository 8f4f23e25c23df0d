package com.tortatix.dfga.sdk.event;

import android.content.Context;

import java.util.Map;

/**
 * A monitor event: the platform's report about itself (type "4", uploaded to the logx domain).
 * BaseEvent takes its task info unchecked, so reporting an invalid task info cannot report itself
 * again.
 */
public class LocalTaskEvent extends CustomEvent {

    public static final String TYPE = "4";
    static final int PRIORITY = 4;

    public LocalTaskEvent(Context context, int taskId, String eventKey, Map<String, String> params) {
        super(context, taskId, eventKey, TYPE, params, PRIORITY);
    }
}
