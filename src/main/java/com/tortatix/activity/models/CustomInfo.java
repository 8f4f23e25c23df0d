package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"custom","type",...}; type "report" carries "event":{"taskId","eventKey","params":{}}
 * for the analytics platform, other types name a host action.
 */
public class CustomInfo extends BaseInfo {

    private final String type;
    private final JSONObject event;

    CustomInfo(String json, JSONObject object) {
        super(json, object);
        type = object.optString("type");
        event = object.optJSONObject("event");
    }

    public String getType() {
        return type;
    }

    public JSONObject getEvent() {
        return event;
    }
}
