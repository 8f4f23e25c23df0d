// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): a result that completes
// once, through TaskCompletionSource. Listeners run on the completing thread, or at once when added after
// completion.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    Task() {
    }

    boolean finish(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> pending;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            this.result = result;
            this.exception = exception;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> l : pending) l.onComplete(this);
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null && exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    /**
     * Listeners run synchronously here, either on the thread that completes the task or inside
     * this call if it is already complete; the Play services Task delivers them on the main thread
     * through a handler.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    /** The activity only scopes the listener in the real library; here it is delivered the same way. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (!task.isSuccessful()) listener.onFailure(task.getException());
            }
        });
    }
}
