/*
 * Mutable holder of domain settings: a gateway domain, a main domain, a list of assist domains,
 * and a nested log-domain pair that cannot change after it is built.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * 游戏设置的各服务域名
 */
public class GameDomainConfig {
    private String gateWayDomain;
    private String gameMainDomain;
    private List<String> gameAssistDomains;
    private DfgaDomainConfig dfgaDomainConfig;

    public String getGateWayDomain() {
        return gateWayDomain;
    }

    public void setGateWayDomain(String gateWayDomain) {
        this.gateWayDomain = gateWayDomain;
    }

    public void setGameMainDomain(String gameMainDomain) {
        this.gameMainDomain = gameMainDomain;
    }

    public List<String> getGameAssistDomains() {
        return gameAssistDomains;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getGameAssistDomains.
     */
    public void setGameAssistDomains(List<String> gameAssistDomains) {
        this.gameAssistDomains = gameAssistDomains;
    }

    public DfgaDomainConfig getDfgaDomainConfig() {
        return dfgaDomainConfig;
    }

    public void setDfgaDomainConfig(DfgaDomainConfig dfgaDomainConfig) {
        this.dfgaDomainConfig = dfgaDomainConfig;
    }

    /**
     * 日志上报域名
     */
    public static class DfgaDomainConfig {
        /**
         * Both fields are final, so to change a log domain a caller builds a new DfgaDomainConfig
         * and passes it to setDfgaDomainConfig.
         */
        private final String clientLogDomain;
        private final String[] logxDomain;

        public DfgaDomainConfig(String clientLogDomain, String[] logxDomain) {
            this.clientLogDomain = clientLogDomain;
            // The array is kept as given, and getLogxDomain hands out that same array, so an
            // element written by either side changes this config.
            this.logxDomain = logxDomain;
        }

        public String getClientLogDomain() {
            return clientLogDomain;
        }

        public String[] getLogxDomain() {
            return logxDomain;
        }
    }
}
