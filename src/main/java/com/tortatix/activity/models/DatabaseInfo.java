package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"database","action":"set"|"get"|"remove","key","value"}: the page's small key/value
 * store.
 */
public class DatabaseInfo extends BaseInfo {

    private final String action;
    private final String key;
    private final String value;

    DatabaseInfo(String json, JSONObject object) {
        super(json, object);
        action = object.optString("action");
        key = object.optString("key");
        value = object.optString("value");
    }

    public String getAction() {
        return action;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
