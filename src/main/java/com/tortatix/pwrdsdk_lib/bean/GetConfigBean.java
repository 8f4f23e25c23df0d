/*
 * Server-supplied SDK settings held behind getters. getDefaultInstance gives an object with
 * nothing set, so every list and string getter returns null and every number returns 0; the same
 * holds for any config that omits a field, so callers need null and zero handling either way.
 * toString prints only some fields, leaving out the URLs, the translate key, the ad id and the
 * nested configs.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * 服务端下发的 SDK 配置，也作为初始化缓存保存在本地
 */
public class GetConfigBean {
    private List<String> domains;
    private List<String> activityProHosts;
    private List<String> languages;
    private String languageDefault;
    private String urlHelp;
    private String urlProtocol;
    private String urlPrivacy;
    private String googleTranslateKey;
    /**
     * kgLog, kgPrivacy and kgRoleLoginLog are int switches that read 0 when unset, as they do in
     * the default instance.
     */
    private int kgLog;
    private int kgPrivacy;
    private int privacyType;
    /**
     * No unit is fixed in this class, and the default instance holds 0, so a caller must settle
     * what 0 means before treating it as a timeout.
     */
    private int networkTimeout;
    private AIHelpConfigBean aiHelpConfig;
    /**
     * 可用的登录方式（渠道名）
     */
    private List<String> loginTypes;
    /**
     * PrivacyContentBean declares no fields, so this value carries nothing beyond being present or
     * null.
     */
    private PrivacyContentBean privacyContent;
    private PushContract pushContract;
    private String adidFacebook;
    private AppsFlyerConfig appsFlyerConfig;
    private int kgRoleLoginLog;
    /**
     * No unit is stated for this interval, unlike timestamp below.
     */
    private long roleLoginLogInterval;
    /**
     * 服务器时间，单位秒
     */
    private long timestamp;

    /**
     * 没有缓存也没有请求到配置时使用的默认配置
     */
    public static GetConfigBean getDefaultInstance() {
        // Each call returns a new object, so callers never share one default instance.
        return new GetConfigBean();
    }

    public List<String> getDomains() {
        return domains;
    }

    public List<String> getActivityProHosts() {
        return activityProHosts;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getLanguageDefault() {
        return languageDefault;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public String getUrlProtocol() {
        return urlProtocol;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }

    public String getGoogleTranslateKey() {
        return googleTranslateKey;
    }

    public int getKgLog() {
        return kgLog;
    }

    public int getKgPrivacy() {
        return kgPrivacy;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public List<String> getLoginTypes() {
        return loginTypes;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    public PushContract getPushContract() {
        return pushContract;
    }

    public String getAdidFacebook() {
        return adidFacebook;
    }

    public AppsFlyerConfig getAppsFlyerConfig() {
        return appsFlyerConfig;
    }

    public int getKgRoleLoginLog() {
        return kgRoleLoginLog;
    }

    public long getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "GetConfigBean{domains=" + domains
                + ", activityProHosts=" + activityProHosts
                + ", languages=" + languages
                + ", languageDefault='" + languageDefault + '\''
                + ", loginTypes=" + loginTypes
                + ", kgLog=" + kgLog
                + ", kgPrivacy=" + kgPrivacy
                + ", privacyType=" + privacyType
                + ", networkTimeout=" + networkTimeout
                + ", kgRoleLoginLog=" + kgRoleLoginLog
                + ", roleLoginLogInterval=" + roleLoginLogInterval
                + ", timestamp=" + timestamp + '}';
    }

    /**
     * 推送协议
     */
    public static class PushContract {
        /**
         * Null when the config carries no push contract; its text is read only through getContent.
         */
        private String content;

        public String getContent() {
            return content;
        }
    }

    /**
     * AppsFlyer 配置
     */
    public static class AppsFlyerConfig {
        private String devKey;

        public String getDevKey() {
            return devKey;
        }
    }
}
