package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"safariOpen","url","openType"}.
 */
public class SafariInfo extends BaseInfo {

    private final String url;
    private final String openType;

    SafariInfo(String json, JSONObject object) {
        super(json, object);
        url = object.optString("url");
        openType = object.optString("openType");
    }

    public String getUrl() {
        return url;
    }

    public String getOpenType() {
        return openType;
    }
}
