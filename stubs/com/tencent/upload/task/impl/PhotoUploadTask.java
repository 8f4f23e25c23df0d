// Stand-in for the cloud photo upload SDK (com.tencent.upload.task.impl.PhotoUploadTask): POSTs the file's
// bytes (application/octet-stream) to <base>/upload/<fileId, else the file's name>. A 2xx answer succeeds
// with that fileId and, as url, the answer's body when it has one, else the upload address.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class PhotoUploadTask extends ITask {
    private final String filePath;
    private final IUploadTaskListener listener;

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void execute(String baseUrl, String appId) {
        listener.onUploadStateChange(TaskState.WAITING);
        File file = new File(filePath);
        if (baseUrl == null) {
            fail(ERROR_NO_SERVER, "no upload server set");
            return;
        }
        if (!file.isFile()) {
            fail(ERROR_FILE, "file not found: " + filePath);
            return;
        }
        String name = fileId != null && !fileId.isEmpty() ? fileId : file.getName();
        try {
            HttpURLConnection c = open("POST", baseUrl, "upload", name, appId);
            long total = file.length();
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(total);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            listener.onUploadStateChange(TaskState.SENDING);
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                byte[] buf = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    listener.onUploadProgress(total, sent);
                }
            }
            int code = c.getResponseCode();
            String body = readBody(c);
            if (code / 100 != 2) {
                fail(code, body.isEmpty() ? c.getResponseMessage() : body);
                return;
            }
            FileInfo info = new FileInfo();
            info.fileId = name;
            info.url = body.isEmpty() ? c.getURL().toString().replaceFirst("\\?.*$", "") : body;
            listener.onUploadStateChange(TaskState.SUCCEED);
            listener.onUploadSucceed(info);
        } catch (IOException e) {
            fail(ERROR_NETWORK, e.toString());
        }
    }

    private void fail(int code, String message) {
        listener.onUploadStateChange(TaskState.FAILED);
        listener.onUploadFailed(code, message);
    }
}
