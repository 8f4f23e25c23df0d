// Stand-in for the cloud photo upload SDK (com.tencent.upload.task.impl.FileDeleteTask): sends DELETE
// <base>/delete/<fileId>; a 2xx answer succeeds.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

import java.io.IOException;
import java.net.HttpURLConnection;

public class FileDeleteTask extends ITask {
    public interface IListener {
        void onSuccess(Void result);

        void onFailure(int errorCode, String errorMsg);
    }

    private final IListener listener;

    public FileDeleteTask(String bucket, Const.FileType fileType, String fileId, IListener listener) {
        this.bucket = bucket;
        this.fileId = fileId;
        this.listener = listener;
    }

    @Override
    public void execute(String baseUrl, String appId) {
        if (baseUrl == null) {
            listener.onFailure(ERROR_NO_SERVER, "no upload server set");
            return;
        }
        try {
            HttpURLConnection c = open("DELETE", baseUrl, "delete", fileId, appId);
            int code = c.getResponseCode();
            String body = readBody(c);
            if (code / 100 == 2) {
                listener.onSuccess(null);
            } else {
                listener.onFailure(code, body.isEmpty() ? c.getResponseMessage() : body);
            }
        } catch (IOException e) {
            listener.onFailure(ERROR_NETWORK, e.toString());
        }
    }
}
