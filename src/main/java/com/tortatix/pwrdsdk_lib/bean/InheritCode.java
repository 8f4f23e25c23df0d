/*
 * Holds one code string behind a getter; null when never set.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 账号迁移码
 */
public class InheritCode {
    private String inheritCode;

    public String getInheritCode() {
        return inheritCode;
    }
}
