package com.tortatix.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the web activity pages: signing keys by name (a page names the one it signs with),
 * headers sent with the page load and the page's own requests, and the host's listeners.
 */
public class ActivityConfig {

    /**
     * Sign key by key name; the name a page sends (its appId) selects the key.
     */
    public Map<String, String> mSignatureInfo = new HashMap<>();
    /**
     * Sent as is with the page load, the page's requests and uploads (X-Client-Data arrives already
     * encoded for a header).
     */
    public Map<String, String> mHeaderInfo = new HashMap<>();
    public String mChannelId;
    public String mMediaId;
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    /**
     * The page shown now.
     */
    public String mUrl;
    public boolean mDebug;

    public static class Builder {

        private final Map<String, String> signatureInfo = new HashMap<>();
        private final Map<String, String> headerInfo = new HashMap<>();
        private ActivitySDK.OnJsActionListener onJsActionListener;
        private ActivitySDK.OnWebCloseListener onWebCloseListener;
        private boolean debug;

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener listener) {
            onJsActionListener = listener;
            return this;
        }

        public Builder addSignInfo(String key, String value) {
            signatureInfo.put(key, value);
            return this;
        }

        public Builder addHeadInfo(String name, String value) {
            headerInfo.put(name, value);
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener listener) {
            onWebCloseListener = listener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ActivityConfig build() {
            ActivityConfig config = new ActivityConfig();
            config.mSignatureInfo.putAll(signatureInfo);
            config.mHeaderInfo.putAll(headerInfo);
            config.mOnJsActionListener = onJsActionListener;
            config.mOnWebCloseListener = onWebCloseListener;
            config.mDebug = debug;
            return config;
        }
    }
}
