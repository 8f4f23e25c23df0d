package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.event.base.BaseEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A named event with its parameters: the app's own events (type "1", DfgaPlatform.uploadEvent)
 * and the game's login and update reports (type "3", sent without a channel).
 */
public class CustomEvent extends BaseEvent<Void> {

    public static final String TYPE_CUSTOM = "1";
    public static final String TYPE_GAME = "3";

    private final String type;
    private final Map<String, String> params;

    /**
     * The parameters are copied here, on the caller's thread, so a caller that changes its map
     * afterwards does not change the event.
     */
    public CustomEvent(Context context, int taskId, String eventKey, String type, Map<String, String> params,
                       int priority) {
        super(context, taskId, eventKey, priority);
        this.type = type;
        this.params = params == null ? null : new HashMap<String, String>(params);
    }

    @Override
    protected String getType() {
        return type;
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
