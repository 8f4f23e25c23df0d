/*
 * Carries a single int switch, kgLog, which reads 0 when unset.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * kg 开关
 */
public class KgBean {
    private int kgLog;

    public int getKgLog() {
        return kgLog;
    }
}
