// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks.Tasks): makes completed tasks for the other stand-ins.
package com.huawei.hmf.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> fromResult(T result) {
        Task<T> task = new Task<>();
        task.finish(result, null);
        return task;
    }

    public static <T> Task<T> fromException(Exception e) {
        Task<T> task = new Task<>();
        task.finish(null, e);
        return task;
    }
}
