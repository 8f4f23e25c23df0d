/*
 * Wraps a list of entries; getActivities returns the held list itself, or null when none was set.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * 活动列表
 */
public class ActivityListBean {
    private List<ActivityBean> activities;

    public List<ActivityBean> getActivities() {
        return activities;
    }
}
