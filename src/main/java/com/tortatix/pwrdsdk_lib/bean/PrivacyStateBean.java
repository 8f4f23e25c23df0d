/*
 * Holds an int agree value and two content strings, read only through getters; toString prints all
 * three.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 用户隐私协议的同意状态及协议文本
 */
public class PrivacyStateBean {
    /**
     * Reads 0 when unset, so an absent value and a 0 from the source look the same.
     */
    private int agree;
    private String privacyContent;
    private String privacyContentDisagree;

    public int getAgree() {
        return agree;
    }

    public String getPrivacyContent() {
        return privacyContent;
    }

    public String getPrivacyContentDisagree() {
        return privacyContentDisagree;
    }

    @Override
    public String toString() {
        return "PrivacyStateBean{agree=" + agree
                + ", privacyContent='" + privacyContent + '\''
                + ", privacyContentDisagree='" + privacyContentDisagree + "'}";
    }
}
