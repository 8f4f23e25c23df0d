package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * 账号登录过的设备列表
 */
public class DeviceList {
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * A device by its ndid (the id that device sends as "ndid"): its last login in seconds, its
     * number of logins, and current 1 for the device asking.
     */
    public static class Device {
        private String ndid;
        private long lastLoginTime;
        private int loginCount;
        private int current;

        public String getNdid() {
            return ndid;
        }

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        public int getLoginCount() {
            return loginCount;
        }

        public int getCurrent() {
            return current;
        }
    }
}
