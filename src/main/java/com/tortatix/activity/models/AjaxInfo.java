package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * {"funcname":"ajax","key":appId whose sign key signs the params,"url","method":"GET"|"POST",
 * "params":object or a=1&b=2,"clientDataFlag":"1" to send the device data header}.
 */
public class AjaxInfo extends BaseInfo {

    private final String key;
    private final String url;
    private final String method;
    private final String params;
    private final String clientDataFlag;

    AjaxInfo(String json, JSONObject object) {
        super(json, object);
        key = object.optString("key");
        url = object.optString("url");
        method = object.optString("method");
        params = object.optString("params");
        clientDataFlag = object.optString("clientDataFlag");
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }

    public String getClientDataFlag() {
        return clientDataFlag;
    }
}
