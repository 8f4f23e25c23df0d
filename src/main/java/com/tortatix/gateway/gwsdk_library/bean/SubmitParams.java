package com.tortatix.gateway.gwsdk_library.bean;

import com.google.gson.Gson;

/**
 * Sent with a receipt as the "submitParams" field, as JSON.
 */
public class SubmitParams {
    private final String appUserId;

    public SubmitParams(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
