package com.tortatix.activity.net;

/**
 * Told on a network thread.
 */
public interface UploadCallback<T> {

    void onSuccess(T data);

    void onError(Throwable ex);
}
