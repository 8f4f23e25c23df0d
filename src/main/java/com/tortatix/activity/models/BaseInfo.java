package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * One message of a page: its "funcname" and the message text as sent (toString), which is what
 * goes on to the host.
 */
public class BaseInfo {

    private final String json;
    private final String funcname;

    BaseInfo(String json, JSONObject object) {
        this.json = json;
        this.funcname = object.has("funcname") ? object.optString("funcname") : null;
    }

    public String getFuncname() {
        return funcname;
    }

    @Override
    public String toString() {
        return json;
    }
}
