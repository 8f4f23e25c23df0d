/*
 * Mutable pair of an event name and its string parameters; setParams stores the given map itself,
 * so later changes to that map show through getParams.
 */
package com.tortatix.pwrdsdk_lib.bean.param_bean;

import java.util.Map;

/**
 * deep link 带来的待记录事件
 */
public class RecordEvent {
    private String eventName;
    private Map<String, String> params;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
