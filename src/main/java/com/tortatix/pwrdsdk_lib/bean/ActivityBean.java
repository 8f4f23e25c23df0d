/*
 * Carries one template URL string behind a getter; null when never set.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * 活动信息
 */
public class ActivityBean {
    private String templateUrl;

    public String getTemplateUrl() {
        return templateUrl;
    }
}
