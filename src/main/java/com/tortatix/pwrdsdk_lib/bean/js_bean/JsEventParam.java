/*
 * An event name with its string-to-string info map from a page; either is null when the page omits
 * it.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

import java.util.Map;

/**
 * 埋点参数
 */
public class JsEventParam {
    private String eventName;
    private Map<String, String> info;

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
