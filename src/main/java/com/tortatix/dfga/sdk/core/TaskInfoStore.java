package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Task info by task id, one per initialised task.
 */
public class TaskInfoStore {

    private static final TaskInfoStore INSTANCE = new TaskInfoStore();

    private final Map<Integer, TaskInfo> taskInfos = new ConcurrentHashMap<Integer, TaskInfo>();

    public static TaskInfoStore getInstance() {
        return INSTANCE;
    }

    public void put(TaskInfo taskInfo) {
        taskInfos.put(taskInfo.getTaskId(), taskInfo);
    }

    /**
     * The stored info, or for an unknown task a blank one holding only the id (isValid rejects it),
     * so a caller can still print what it got.
     */
    public TaskInfo getTaskInfo(Context context, int taskId) {
        TaskInfo taskInfo = taskInfos.get(taskId);
        return taskInfo != null ? taskInfo : new TaskInfo().setTaskId(taskId);
    }

    public TaskInfo getStoredTaskInfo(int taskId) {
        return taskInfos.get(taskId);
    }

    /**
     * Valid when task id and app id are positive and a task version is set.
     */
    public boolean isValid(TaskInfo taskInfo) {
        return taskInfo != null
                && taskInfo.getTaskId() > 0
                && taskInfo.getAppId() > 0
                && !NetworkUtils.isEmpty(taskInfo.getTaskVersion());
    }
}
