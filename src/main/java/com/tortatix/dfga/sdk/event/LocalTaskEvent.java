package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.event.base.BaseEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A monitor event: the platform's report about itself (type "4", uploaded to the logx domain).
 * BaseEvent takes its task info unchecked, so reporting an invalid task info cannot report itself
 * again.
 */
public class LocalTaskEvent extends BaseEvent<Void> {

    public static final String TYPE = "4";
    static final int PRIORITY = 4;

    private final Map<String, String> params;

    public LocalTaskEvent(Context context, int taskId, String eventKey, Map<String, String> params) {
        super(context, taskId, eventKey, PRIORITY);
        this.params = params == null ? null : new HashMap<String, String>(params);
    }

    @Override
    protected String getType() {
        return TYPE;
    }

    @Override
    protected String buildNetworkInfo(int appId) {
        return "NULL";
    }

    @Override
    protected String getHint() {
        return "NULL";
    }

    @Override
    protected void handleEvent(Event event) {
        if (EventReporter.getInstance().accept(context, event, params)) {
            saveEvent(event);
            EventReporter.getInstance().onEventSaved(context, event);
        }
    }
}
