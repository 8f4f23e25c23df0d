/*
 * Fetches the OBB file list for a key from the account server and hands it to an
 * IDownLoadListener. getObbFileInfo moves the work to a ThreadUtil worker, where request builds
 * the signed form, posts it and fills a list from the JSON answer. The resulting code returns to
 * the main thread through a Handler; success is called only on 0.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.CipherHelper;
import sdk.base.lib.util.FileUtil;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.ThreadUtil;

/**
 * Asks the account server which expansion (OBB) files belong to a key on this device.
 * <p>
 * Request: a form-encoded POST to {@code <current account domain>/sdk/getObbFiles} (the domain
 * DomainUtils hands out, which DomainConfigApi.setGameDomains sets) with key, ndid, appId,
 * timestamp and sign, signed like every other account-server request (MD5 of the values in key
 * order followed by game_key). Answer:
 * {@code {"code":0,"message":"","result":{"files":[{"fileName":"main.1.pkg.obb","fileSize":123,"fileUrl":"..."}]}}}.
 * The request runs on a worker thread; the listener is called on the main thread.
 */
public class ObbDownLoadClient {

    private static final String PATH = "sdk/getObbFiles";
    /**
     * Applied to both connect and read, so a stalled server costs up to 15 s per phase before the
     * call fails with -1.
     */
    private static final int TIMEOUT_MS = 15000;

    public void getObbFileInfo(Activity activity, final String key, final String deviceId, final IDownLoadListener listener) {
        // The application context keeps the worker from holding on to the activity.
        final Context context = activity.getApplicationContext();
        // Bound to the main looper whatever thread the caller is on, which is how the listener
        // always runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final List<ObbFileInfo> files = new ArrayList<>();
                int errorCode;
                try {
                    errorCode = request(context, key, deviceId, files);
                } catch (Exception e) {
                    Logger.error("---ObbDownLoadClient--- getObbFileInfo failed", e);
                    // Every exception becomes -1, including timeouts, unreadable JSON and a
                    // non-object entry in the files array.
                    errorCode = -1;
                }
                final int code = errorCode;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            listener.success(files);
                        } else {
                            listener.failed(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills files from the server's answer and returns 0, or returns the error code.
     */
    private static int request(Context context, String key, String deviceId, List<ObbFileInfo> files) throws Exception {
        String domain = DomainUtils.getCurrentDomain();
        // With no domain there is no request at all, only -1.
        if (TextUtils.isEmpty(domain)) {
            Logger.error("---ObbDownLoadClient--- no account server domain");
            return -1;
        }
        String url = (domain.endsWith("/") ? domain : domain + "/") + PATH;

        // A TreeMap orders the keys appId, key, ndid, timestamp, and the sign input is their
        // values in that order plus game_key. For example, appId "7", key "k", ndid "d", timestamp
        // "100" and game_key "g" give "7kd100g". Because sign is added afterwards, it is not
        // hashed, but it appears in the form between ndid and timestamp.
        Map<String, String> params = new TreeMap<>();
        // A null key or device id is sent as empty text, so it is signed and encoded as "".
        params.put("key", key == null ? "" : key);
        params.put("ndid", deviceId == null ? "" : deviceId);
        params.put("appId", ConfigUtils.getConfigValue(context, "appId"));
        // Seconds since the epoch, shifted by the server-time difference stored in preferences.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L
                + SpHelper.getLong("preference_param_time_d_value")));
        StringBuilder signInput = new StringBuilder();
        for (String value : params.values()) {
            signInput.append(value);
        }
        signInput.append(ConfigUtils.getConfigValue(context, "game_key"));
        params.put("sign", CipherHelper.digest(signInput.toString()));

        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Writing and closing the body happen before getResponseCode, which is what sends the
            // request.
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            int httpCode = connection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                Logger.error("---ObbDownLoadClient--- http " + httpCode);
                // Any non-200 status is passed through as the error code, e.g. 502.
                return httpCode;
            }
            JSONObject answer = new JSONObject(FileUtil.readStream(connection.getInputStream()));
            // An answer without a code counts as failure with -1.
            int code = answer.optInt("code", -1);
            if (code != 0) {
                Logger.error("---ObbDownLoadClient--- code " + code + " " + answer.optString("message"));
                return code;
            }
            JSONObject result = answer.optJSONObject("result");
            // A missing result or files array still succeeds, with an empty list.
            JSONArray list = result == null ? null : result.optJSONArray("files");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject file = list.getJSONObject(i);
                    // Missing fields become "" for names and URLs and 0 for the size.
                    files.add(new ObbFileInfo(file.optString("fileName"), file.optLong("fileSize"),
                            file.optString("fileUrl")));
                }
            }
            return 0;
        } finally {
            // Runs on every return path, including the early error returns.
            connection.disconnect();
        }
    }
}
