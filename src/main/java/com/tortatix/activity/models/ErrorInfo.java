package com.tortatix.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer to the page: {"code":code,"message":msg}, with "result" when one is set.
 */
public class ErrorInfo {

    private final int code;
    private final String msg;
    private Object result;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ErrorInfo setResult(Object result) {
        this.result = result;
        return this;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", msg == null ? "" : msg);
            object.putOpt("result", result);
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and none are put.
        }
        return object.toString();
    }
}
