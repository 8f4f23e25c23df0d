// Stand-in for the cloud photo upload SDK (com.tencent.upload.UploadManager): runs tasks one at a time on a
// worker thread against the server set by setServerUrl, else by the system property "tencent.upload.server"
// (e.g. http://127.0.0.1:PORT). Listeners are called on that worker thread.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "upload-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static volatile String serverUrl;

    private final String appId;

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
        this.appId = appId;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public boolean upload(ITask task) {
        return submit(task);
    }

    public boolean sendCommand(ITask task) {
        return submit(task);
    }

    private boolean submit(ITask task) {
        String base = serverUrl != null ? serverUrl : System.getProperty("tencent.upload.server");
        WORKER.execute(() -> task.execute(base, appId));
        return true;
    }
}
