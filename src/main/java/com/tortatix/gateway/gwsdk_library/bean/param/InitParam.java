/*
 * Keeps gateway settings in an object that only Builder creates and that has no setters of its
 * own. Each builder setter stores one value and returns the builder for chaining, and build copies
 * the current values into a new InitParam, so later setter calls on the same builder leave one
 * already built unchanged. Values never set stay at Java defaults: appId 0, debug false, every
 * reference null, regionType included.
 */
package com.tortatix.gateway.gwsdk_library.bean.param;

import com.tortatix.gateway.gwsdk_library.common.RegionType;

/**
 * Settings for GWSdkPlatform.init. A non-empty url is the gateway's base URL; without it
 * regionType picks one.
 */
public class InitParam {
    private final int appId;
    private final String adId;
    private final String afId;
    private final String deviceId;
    private final String privateKey;
    private final boolean debug;
    private final RegionType regionType;
    private final String url;

    /**
     * Private, so Builder.build is the only way to an InitParam; all fields are final, so what the
     * getters return stays fixed for the object's life.
     */
    private InitParam(Builder builder) {
        this.appId = builder.appId;
        this.adId = builder.adId;
        this.afId = builder.afId;
        this.deviceId = builder.deviceId;
        this.privateKey = builder.privateKey;
        this.debug = builder.debug;
        this.regionType = builder.regionType;
        this.url = builder.url;
    }

    public int getAppId() {
        return appId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAfId() {
        return afId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public RegionType getRegionType() {
        return regionType;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private int appId;
        private String adId;
        private String afId;
        private String deviceId;
        private String privateKey;
        private boolean debug;
        private RegionType regionType;
        private String url;

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAdid(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAfId(String afId) {
            this.afId = afId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setRegionType(RegionType regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call returns a new InitParam, so one builder can make several that share values;
         * nothing is checked here, so an empty url or a null regionType passes through unchanged.
         */
        public InitParam build() {
            return new InitParam(this);
        }
    }
}
