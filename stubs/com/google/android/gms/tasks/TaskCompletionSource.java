// Stand-in for Google Play services tasks (com.google.android.gms.tasks.TaskCompletionSource): the producer
// side of a Task, for the other stand-ins.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.finish(result, null)) throw new IllegalStateException("Task is already complete");
    }

    public void setException(Exception e) {
        if (e == null) throw new NullPointerException("Exception must not be null");
        if (!task.finish(null, e)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetResult(TResult result) {
        return task.finish(result, null);
    }

    public boolean trySetException(Exception e) {
        if (e == null) throw new NullPointerException("Exception must not be null");
        return task.finish(null, e);
    }
}
