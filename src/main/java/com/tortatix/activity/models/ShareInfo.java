package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"share","url","img","content"}.
 */
public class ShareInfo extends BaseInfo {

    private final String url;
    private final String img;
    private final String content;

    ShareInfo(String json, JSONObject object) {
        super(json, object);
        url = object.optString("url");
        img = object.optString("img");
        content = object.optString("content");
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }
}
