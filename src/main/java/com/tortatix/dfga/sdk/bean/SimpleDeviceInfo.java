/*
 * Describes the device that sent a batch of events. It is stored as an ORMLite row with one column
 * per field and serialized by Gson under short keys (sdk, ip, net, dc, os). Each setter returns
 * this, so values can be chained after the no-argument constructor.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * 此类用于保持到数据库中的设备信息
 */

public class SimpleDeviceInfo {

    @DatabaseField(columnName = "sdkVersion")
    @Expose
    @SerializedName("sdk")
    protected String sdkVersion;

    @DatabaseField(columnName = "ip")
    @Expose
    @SerializedName("ip")
    protected String ip;

    @DatabaseField(columnName = "net")
    @Expose
    @SerializedName("net")
    protected String net;

    /**
     * Column name and JSON key differ here: the database column is deviceCarrier while the JSON
     * payload uses "dc".
     */
    @DatabaseField(columnName = "deviceCarrier")
    @Expose
    @SerializedName("dc")
    protected String deviceCarrier;

    @DatabaseField(columnName = "osType")
    @Expose
    @SerializedName("os")
    protected String osType;

    /**
     * Carrier, ip and net start as the literal string "NULL" rather than null, so a row or payload
     * carries that placeholder when they are never set; sdkVersion and osType stay null until
     * their setters run.
     */
    public SimpleDeviceInfo() {
        deviceCarrier = "NULL";
        ip = "NULL";
        net = "NULL";
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public SimpleDeviceInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getIp() {
        return ip;
    }

    public SimpleDeviceInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public String getNet() {
        return net;
    }

    public SimpleDeviceInfo setNet(String net) {
        this.net = net;
        return this;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public SimpleDeviceInfo setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
        return this;
    }

    public String getOsType() {
        return osType;
    }

    public SimpleDeviceInfo setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    @Override
    public String toString() {
        return "SimpleDeviceInfo{" +
                "sdkVersion='" + sdkVersion + '\'' +
                ", ip='" + ip + '\'' +
                ", net='" + net + '\'' +
                ", deviceCarrier='" + deviceCarrier + '\'' +
                ", osType='" + osType + '\'' +
                '}';
    }
}
