/*
 * Read-only result with an int firstConfirm marker and two groups, each an int switch plus an
 * amount and a currency kept as text.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 确认订单结果
 */
public class ConfirmOrderBean {
    private int firstConfirm;
    private int addAfLog;
    /**
     * Amounts are Strings, so a caller parses them before any arithmetic; int markers read 0 and
     * strings null when the source leaves them out.
     */
    private String afLogAmount;
    private String afLogCurrency;
    private int addFacebookLog;
    private String facebookLogAmount;
    private String facebookLogCurrency;

    public int getFirstConfirm() {
        return firstConfirm;
    }

    public int getAddAfLog() {
        return addAfLog;
    }

    public String getAfLogAmount() {
        return afLogAmount;
    }

    public String getAfLogCurrency() {
        return afLogCurrency;
    }

    public int getAddFacebookLog() {
        return addFacebookLog;
    }

    public String getFacebookLogAmount() {
        return facebookLogAmount;
    }

    public String getFacebookLogCurrency() {
        return facebookLogCurrency;
    }
}
