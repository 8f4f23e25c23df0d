/*
 * Bundles one device description with the list of events to upload, serialized by Gson as "device"
 * and "events"; the constructor stores the list reference it is given.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadInfo {

    @Expose
    @SerializedName("device")
    private SimpleDeviceInfo device;

    @Expose
    @SerializedName("events")
    private List<Event> events;

    public UploadInfo(SimpleDeviceInfo deviceInfo, List<Event> list) {
        this.device = deviceInfo;
        this.events = list;
    }

    @Override
    public String toString() {
        return "UploadInfo{"
               + "deviceInfo=" + device
               + ", eventList=" + events
               + '}';
    }
}
