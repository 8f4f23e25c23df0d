package com.tortatix.dfga.sdk.upload;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.bean.DataOpsResult;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.SimpleDeviceInfo;
import com.tortatix.dfga.sdk.bean.UploadInfo;
import com.tortatix.dfga.sdk.config.ReportSwitch;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.utils.LogUtils;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends stored events in batches and deletes what the server took.
 *
 * <p>Request: {@code POST <domain>/log/client} (client events, to the client-log domain) or
 * {@code POST <domain>/log/monitor} (monitor events, to the first logx domain, else the client-log
 * domain), Content-Type application/json, body
 * {@code {"device":{"sdk","ip","net","dc","os"},"events":[{"taskId","appId",...}, ...]}}, at most
 * BATCH_SIZE events.
 *
 * <p>Reply: HTTP 2xx with {@code {"Result":1,"msg":"..."}} means the batch was taken and all of it
 * is deleted, except the events whose tokens the optional {@code "data":{"retry":[...]}} lists;
 * {@code "data":{"stop":["1"|"2"]}} sets the ReportSwitch stop list. Any other Result, another
 * HTTP status, an unreadable body or no answer deletes nothing.
 */
public class EventUploader {

    public static final String CLIENT_PATH = "/log/client";
    public static final String MONITOR_PATH = "/log/monitor";
    static final int BATCH_SIZE = 50;
    static final int RESULT_OK = 1;
    private static final int TIMEOUT_MS = 15000;

    private static final EventUploader INSTANCE = new EventUploader();

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();

    public static EventUploader getInstance() {
        return INSTANCE;
    }

    public void uploadAll(Context context) {
        upload(context, true);
        upload(context, false);
    }

    /**
     * Uploads the client events (client true) or the monitor events.
     */
    public void upload(Context context, boolean client) {
        DfgaPlatform platform = DfgaPlatform.getInstance();
        upload(context, client, client ? platform.getClientLogUrl() : platform.getMonitorLogUrl());
    }

    /**
     * Sends batch after batch to url until none is left or one is not wholly taken. Returns false
     * when events of that kind stay behind for a later try.
     */
    boolean upload(Context context, boolean client, String url) {
        if (url == null) {
            boolean none = EventDatabase.getInstance().count(context, client) == 0;
            if (!none) {
                LogUtils.i("no log domain configured yet, events stay stored");
                EventReporter.getInstance().onUploadFailed();
            }
            return none;
        }
        while (true) {
            List<Event> batch = EventDatabase.getInstance().queryBatch(context, client, BATCH_SIZE);
            if (batch.isEmpty()) {
                EventReporter.getInstance().onUploadSucceeded();
                return true;
            }
            int deleted = send(context, url, batch);
            if (deleted < batch.size()) {
                EventReporter.getInstance().onUploadFailed();
                return false;
            }
        }
    }

    /**
     * Posts one batch; returns how many of its events were deleted after the reply.
     */
    int send(Context context, String url, List<Event> batch) {
        String body = gson.toJson(new UploadInfo(buildDeviceInfo(context), batch));
        String reply = post(url, body);
        if (reply == null) {
            return 0;
        }
        DataOpsResult result;
        try {
            result = gson.fromJson(reply, DataOpsResult.class);
        } catch (RuntimeException e) {
            LogUtils.e("unreadable reply from " + url + ": " + reply);
            return 0;
        }
        LogUtils.i("upload of " + batch.size() + " events answered " + result);
        if (result == null || result.getResult() != RESULT_OK) {
            return 0;
        }
        Set<String> retry = new HashSet<String>();
        if (result.getData() != null) {
            if (result.getData().getRetry() != null) {
                retry.addAll(result.getData().getRetry());
            }
            ReportSwitch.getInstance().setStoppedTypes(result.getData().getStop());
        }
        List<Long> ids = new ArrayList<Long>();
        for (Event event : batch) {
            if (!retry.contains(event.getToken())) {
                ids.add(event.getId());
            }
        }
        return EventDatabase.getInstance().delete(context, ids);
    }

    private SimpleDeviceInfo buildDeviceInfo(Context context) {
        return new SimpleDeviceInfo()
                .setSdkVersion(DfgaPlatform.SDK_VERSION)
                .setOsType("android " + Build.VERSION.RELEASE)
                .setNet(NetworkUtils.getNetType(context))
                .setDeviceCarrier(NetworkUtils.getCarrier(context));
    }

    /**
     * The reply body of a 2xx answer, or null.
     */
    private String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                LogUtils.e("upload to " + url + " answered HTTP " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LogUtils.e("upload to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
