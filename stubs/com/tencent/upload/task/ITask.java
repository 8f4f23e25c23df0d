// Stand-in for the cloud photo upload SDK (com.tencent.upload.task.ITask): a request to the upload server,
// <base>/<action>/<name>?bucket=<bucket>&appid=<appId> with the sign in an Authorization header.
package com.tencent.upload.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class ITask {
    public enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED
    }

    /** Error codes of the stand-in where no HTTP status applies. */
    public static final int ERROR_FILE = -1, ERROR_NETWORK = -2, ERROR_NO_SERVER = -3;

    protected String bucket;
    protected String fileId;
    protected String auth;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /** Runs the request on the manager's worker thread; baseUrl is null when no server is set. */
    public abstract void execute(String baseUrl, String appId);

    protected HttpURLConnection open(String method, String baseUrl, String action, String name, String appId)
            throws IOException {
        StringBuilder url = new StringBuilder(baseUrl.replaceAll("/+$", "")).append('/').append(action).append('/')
                .append(encode(name).replace("+", "%20")).append('?');
        if (bucket != null) url.append("bucket=").append(encode(bucket)).append('&');
        if (appId != null) url.append("appid=").append(encode(appId));
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        return c;
    }

    protected static String readBody(HttpURLConnection c) throws IOException {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream s = in) {
            byte[] buf = new byte[4096];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8").trim();
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }
}
