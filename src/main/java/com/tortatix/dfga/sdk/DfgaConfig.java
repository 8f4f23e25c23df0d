package com.tortatix.dfga.sdk;

import com.brimemex.framework.base.device.MiitSDKListener;

import java.util.Arrays;

/**
 * The settings of one task, handed to DfgaPlatform.initAppInfo. Built with
 * {@code new DfgaConfig.Builder()...builder()}.
 */
public class DfgaConfig {

    private final int taskId;
    private final int appId;
    private final int oneAppId;
    private final int channelId;
    private final String platform;
    private final int mediaId;
    private final String taskVersion;
    private final AccessType accessType;
    private final String adId;
    private final String afId;
    private final MiitSDKListener miitSDKListener;
    private final boolean debugMode;
    private final String clientLogDomain;
    private final String[] logxDomain;

    private DfgaConfig(Builder builder) {
        this.taskId = builder.taskId;
        this.appId = builder.appId;
        this.oneAppId = builder.oneAppId;
        this.channelId = builder.channelId;
        this.platform = builder.platform;
        this.mediaId = builder.mediaId;
        this.taskVersion = builder.taskVersion;
        this.accessType = builder.accessType;
        this.adId = builder.adId;
        this.afId = builder.afId;
        this.miitSDKListener = builder.miitSDKListener;
        this.debugMode = builder.debugMode;
        this.clientLogDomain = builder.clientLogDomain;
        this.logxDomain = builder.logxDomain;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getAppId() {
        return appId;
    }

    public int getOneAppId() {
        return oneAppId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getPlatform() {
        return platform;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getAdId() {
        return adId;
    }

    public String getAfId() {
        return afId;
    }

    /**
     * Told once the platform has started for this task (after the device-id lookup); may be null.
     */
    public MiitSDKListener getMiitSDKListener() {
        return miitSDKListener;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Where client events are uploaded: an http(s) url, or a host taken as https. May be null.
     */
    public String getClientLogDomain() {
        return clientLogDomain;
    }

    /**
     * Where monitor events are uploaded (the first entry); may be null.
     */
    public String[] getLogxDomain() {
        return logxDomain;
    }

    @Override
    public String toString() {
        return "DfgaConfig{" +
                "taskId=" + taskId +
                ", appId=" + appId +
                ", oneAppId=" + oneAppId +
                ", channelId=" + channelId +
                ", platform='" + platform + '\'' +
                ", mediaId=" + mediaId +
                ", taskVersion='" + taskVersion + '\'' +
                ", accessType=" + accessType +
                ", debugMode=" + debugMode +
                ", clientLogDomain='" + clientLogDomain + '\'' +
                ", logxDomain=" + Arrays.toString(logxDomain) +
                '}';
    }

    public static class Builder {
        private int taskId;
        private int appId;
        private int oneAppId;
        private int channelId;
        private String platform;
        private int mediaId;
        private String taskVersion;
        private AccessType accessType = AccessType.OVERSEA;
        private String adId;
        private String afId;
        private MiitSDKListener miitSDKListener;
        private boolean debugMode;
        private String clientLogDomain;
        private String[] logxDomain;

        public Builder() {
        }

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setOneAppId(int oneAppId) {
            this.oneAppId = oneAppId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            this.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAfId(String afId) {
            this.afId = afId;
            return this;
        }

        public Builder setMiitSDKListener(MiitSDKListener miitSDKListener) {
            this.miitSDKListener = miitSDKListener;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setClientLogDomain(String clientLogDomain) {
            this.clientLogDomain = clientLogDomain;
            return this;
        }

        public Builder setLogxDomain(String[] logxDomain) {
            this.logxDomain = logxDomain;
            return this;
        }

        public DfgaConfig builder() {
            return new DfgaConfig(this);
        }
    }
}
