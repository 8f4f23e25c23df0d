package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.event.base.BaseEvent;
import com.tortatix.dfga.sdk.utils.UrlUtils;

import java.util.Map;

/**
 * A request's outcome (type "2"). Subclasses put what they measured into netw; the caller's
 * header map goes with the event as its parameters.
 */
public abstract class NetEvent extends BaseEvent<Void> {

    public static final String TYPE = "2";

    private final Map<String, String> header;

    public NetEvent(Context context, int taskId, String eventKey, Map<String, String> header, int priority) {
        super(context, taskId, eventKey, priority);
        this.header = header;
    }

    @Override
    protected String getType() {
        return TYPE;
    }

    @Override
    protected String getHint() {
        return UrlUtils.getUrlHint(getEventUrl());
    }

    @Override
    protected void handleEvent(Event event) {
        if (EventReporter.getInstance().accept(context, event, header)) {
            saveEvent(event);
            EventReporter.getInstance().onEventSaved(context, event);
        }
    }
}
