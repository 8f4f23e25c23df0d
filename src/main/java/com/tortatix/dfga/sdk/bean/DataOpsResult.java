/*
 * Extends the operation result with a nested data object read from the "data" JSON key; toString
 * keeps the parent's "OpsResult{" label and appends the data.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataOpsResult extends OpsResult {

    @Expose
    @SerializedName("data")
    protected OpsData data;

    public OpsData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OpsResult{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
