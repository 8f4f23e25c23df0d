package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"log","content","level"}.
 */
public class LogInfo extends BaseInfo {

    private final String content;
    private final String level;

    LogInfo(String json, JSONObject object) {
        super(json, object);
        content = object.optString("content");
        level = object.optString("level");
    }

    public String getContent() {
        return content;
    }

    public String getLevel() {
        return level;
    }
}
