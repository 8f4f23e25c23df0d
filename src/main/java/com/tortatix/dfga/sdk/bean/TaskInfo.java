/*
 * Carries the settings of one task: its task, app and channel ids and the uploaded version string.
 * BaseEvent.buildEvent reads the app id, channel id and version from it to fill each event. The
 * chainable setters or the four-argument constructor fill it.
 */
package com.tortatix.dfga.sdk.bean;

public class TaskInfo {
    //云控id
    private int taskId;
    //应用id
    private int appId;
    //渠道id
    private int channelId;
    //云控上传的版本信息
    private String taskVersion;

    public int getAppId() {
        return appId;
    }

    public TaskInfo setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    public TaskInfo setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public TaskInfo setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public TaskInfo setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }

    /**
     * Leaves every id at 0 and the version at null until the setters fill them.
     */
    public TaskInfo() {
    }

    public TaskInfo(int taskId, int appId, int channelId, String taskVersion) {
        this.taskId = taskId;
        this.appId = appId;
        this.channelId = channelId;
        this.taskVersion = taskVersion;
    }

    @Override
    public String toString() {
        return "TaskInfo : " +
                "aid=" + appId +
                ", tid=" + taskId +
                ", channelId=" + channelId +
                ", taskVersion='" + taskVersion;
    }
}
