/*
 * Holds device and app facts that a caller fills through the setters and then turns into JSON with
 * toJson; there are no getters, so Gson reads the private fields directly and uses the field names
 * as the JSON keys.
 */
package com.tortatix.gateway.gwsdk_library.bean;

import com.google.gson.Gson;

/**
 * A description of the device and the app, sent as the "deviceInfo" field.
 */
public class AndroidDeviceInfo {
    private String os;
    private String osVersion;
    private int sdkInt;
    private String brand;
    private String model;
    private String packageName;
    private String appVersion;
    private String language;
    private String deviceId;

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A new Gson with default settings leaves out any field still null, while sdkInt, a primitive,
     * is always written and is 0 if setSdkInt was never called.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
