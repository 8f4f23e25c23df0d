/*
 * Holds the status code and message of a server reply, mapped from the JSON keys "Result"
 * (capitalised) and "msg"; the fields are protected so DataOpsResult can reuse them in its own
 * toString.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpsResult {

    @Expose
    @SerializedName("Result")
    protected int result;

    @Expose
    @SerializedName("msg")
    protected String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "OpsResult{" +
                "result=" + result +
                ", message='" + message + '\'' +
                '}';
    }
}
