package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "data" of an upload reply. "retry" names the tokens of the sent events the server did not
 * take (they stay stored); "stop" names the event types ("1", "2") to stop sending (ReportSwitch).
 */
public class OpsData {

    @Expose
    @SerializedName("retry")
    private List<String> retry;

    @Expose
    @SerializedName("stop")
    private List<String> stop;

    public List<String> getRetry() {
        return retry;
    }

    public List<String> getStop() {
        return stop;
    }

    @Override
    public String toString() {
        return "OpsData{" +
                "retry=" + retry +
                ", stop=" + stop +
                '}';
    }
}
