package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"custom","type",...}; type "report" carries "event":{"taskId","eventKey","params":{}}
 * for the analytics platform, other types name a host action.
 */
public class CustomInfo extends BaseInfo {

    private final String mType;
    private final JSONObject mEvent;

    CustomInfo(String json, JSONObject object) {
        super(json, object);
        mType = object.optString("type");
        mEvent = object.optJSONObject("event");
    }

    public String getmType() {
        return mType;
    }

    public JSONObject getmEvent() {
        return mEvent;
    }
}
