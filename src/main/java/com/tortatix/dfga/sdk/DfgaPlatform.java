package com.tortatix.dfga.sdk;

import android.content.Context;

import com.brimemex.framework.base.device.MiitSDKListener;
import com.brimemex.framework.base.device.MiitSDKWrapper;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.core.ErrorCodes;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.core.TaskInfoStore;
import com.tortatix.dfga.sdk.dispatch.EventDispatcher;
import com.tortatix.dfga.sdk.dispatch.UploadDispatcher;
import com.tortatix.dfga.sdk.event.CustomEvent;
import com.tortatix.dfga.sdk.event.base.BaseEvent;
import com.tortatix.dfga.sdk.event.net.NetCorrectEvent;
import com.tortatix.dfga.sdk.event.net.NetErrorReportEvent;
import com.tortatix.dfga.sdk.monitor.JsonMonitor;
import com.tortatix.dfga.sdk.request.UploadRequest;
import com.tortatix.dfga.sdk.service.ServiceType;
import com.tortatix.dfga.sdk.upload.EventUploader;
import com.tortatix.dfga.sdk.utils.LogUtils;
import com.tortatix.dfga.sdk.utils.NetworkUtils;
import com.tortatix.dfga.sdk.utils.SessionUtils;
import com.tortatix.dfga.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics platform. Each task (3, 4, 10, ...) is initialised with its own DfgaConfig; its
 * events are built on the event dispatcher's threads, stored, and uploaded in batches by the upload
 * dispatcher to the client-log domain a config names (the last one named wins; until one is named,
 * events stay stored).
 *
 * <p>initAppInfo ends with the device-id lookup (MiitSDKWrapper); when it answers, the platform
 * counts as started and the config's MiitSDKListener is told, with the lookup's message.
 */
public class DfgaPlatform {

    public static final String SDK_VERSION = "1.0.0";

    static final int PRIORITY_GAME = 1;
    static final int PRIORITY_CUSTOM = 2;
    static final int PRIORITY_NET = 3;

    private static volatile DfgaPlatform instance;

    private final Map<Integer, DfgaConfig> configs = new ConcurrentHashMap<Integer, DfgaConfig>();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final UploadDispatcher uploadDispatcher = new UploadDispatcher();
    private volatile Context appContext;
    private volatile JsonMonitor monitor;
    private volatile String clientLogDomain;
    private volatile String monitorLogDomain;
    private volatile boolean finishedInit = false;
    private boolean eventWorkersStarted = false;

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        if (instance == null) {
            synchronized (DfgaPlatform.class) {
                if (instance == null) {
                    instance = new DfgaPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the task's config, then asks for the device ids; the config's listener is told when
     * they are in (at once on a device without the id service).
     */
    public void initAppInfo(Context context, final DfgaConfig config) {
        Context app = attach(context);
        if (config.isDebugMode()) {
            LogUtils.setDebug(true);
        }
        LogUtils.i("initAppInfo " + config);
        configs.put(config.getTaskId(), config);
        TaskInfoStore.getInstance().put(new TaskInfo(config.getTaskId(), config.getAppId(),
                config.getChannelId(), config.getTaskVersion()));
        ErrorCodes.onConfig(config);
        if (!NetworkUtils.isEmpty(config.getClientLogDomain())) {
            clientLogDomain = config.getClientLogDomain();
        }
        String[] logxDomain = config.getLogxDomain();
        if (logxDomain != null && logxDomain.length > 0 && !NetworkUtils.isEmpty(logxDomain[0])) {
            monitorLogDomain = logxDomain[0];
        }

        LinkedHashMap<String, String> window = window("initAppInfo", config.getTaskId());
        window.put("appId", String.valueOf(config.getAppId()));
        window.put("channel", String.valueOf(config.getChannelId()));
        window.put("taskVersion", config.getTaskVersion());
        window.put("accessType", String.valueOf(config.getAccessType()));
        window.put("adid", config.getAdId());
        window.put("afid", config.getAfId());
        record(window);

        // Events left from an earlier run go out once the platform is up.
        EventReporter.getInstance().schedule(ServiceType.CLIENT_AND_MONITOR, EventReporter.UPLOAD_DELAY_MS);

        MiitSDKWrapper.getInstance().getDeviceIds(app, new MiitSDKListener() {
            @Override
            public void onMiitSDKFinishValidation(String msg) {
                finishedInit = true;
                LogUtils.i("task " + config.getTaskId() + " started; device ids: " + msg);
                if (config.getMiitSDKListener() != null) {
                    config.getMiitSDKListener().onMiitSDKFinishValidation(msg);
                }
            }
        });
    }

    /**
     * True once the device-id lookup of any task has answered.
     */
    public boolean hasFinishedInit() {
        return finishedInit;
    }

    /**
     * A named event with its parameters (type "1").
     */
    public void uploadEvent(Context context, int taskId, String eventKey, Map<String, String> params) {
        LinkedHashMap<String, String> window = window("uploadEvent", taskId);
        window.put("eventKey", eventKey);
        if (!checkArgs(context, taskId, window)) {
            return;
        }
        record(window);
        enqueueEvent(new CustomEvent(context, taskId, eventKey, CustomEvent.TYPE_CUSTOM, params, PRIORITY_CUSTOM));
    }

    /**
     * A request that succeeded: its return code and delay (ms).
     */
    public void uploadNetCorrect(Context context, int taskId, String url, String returnCode, int delay,
                                 Map<String, String> header) {
        LinkedHashMap<String, String> window = window("uploadNetCorrect", taskId);
        window.put("url", url);
        window.put("responseCode", returnCode);
        window.put("netDelay", String.valueOf(delay));
        if (!checkArgs(context, taskId, window)) {
            return;
        }
        record(window);
        enqueueEvent(new NetCorrectEvent(context, taskId, url, returnCode, delay, header, PRIORITY_NET));
    }

    /**
     * A request that failed: its return code, error code or message, and the network library.
     */
    public void uploadNetError(Context context, int taskId, String url, String returnCode, String errorCode,
                               String netLib, String netLibVersion, Map<String, String> header) {
        LinkedHashMap<String, String> window = window("uploadNetError", taskId);
        window.put("url", url);
        window.put("responseCode", returnCode);
        window.put("netErrorCode", errorCode);
        window.put("netLib", netLib);
        window.put("netLibVersion", netLibVersion);
        if (!checkArgs(context, taskId, window)) {
            return;
        }
        record(window);
        enqueueEvent(new NetErrorReportEvent(context, taskId, url, returnCode, errorCode, netLib, netLibVersion,
                header, PRIORITY_NET));
    }

    /**
     * The game connected to its server at domain ("ip:port").
     */
    public void gameLoginCorrect(Context context, int taskId, String domain) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("domain", domain);
        uploadGameEvent(context, taskId, "GameLoginCorrect", params);
    }

    /**
     * The game could not log in to its server at domain.
     */
    public void gameLoginError(Context context, int taskId, String domain, String errorCode, String errorMessage) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("domain", domain);
        params.put("errorCode", errorCode);
        params.put("errorMessage", errorMessage);
        uploadGameEvent(context, taskId, "GameLoginError", params);
    }

    /**
     * An update step of the game (assets, resources, server list) failed for url.
     */
    public void gameUpdateError(Context context, int taskId, String url, String errorDesc, String errorReason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("errorDesc", errorDesc);
        params.put("errorReason", errorReason);
        uploadGameEvent(context, taskId, "GameUpdateError", params);
    }

    /**
     * Starts a new session and uploads what is stored.
     */
    public void onRestart(Context context) {
        if (context != null) {
            attach(context);
        }
        record(window("onRestart", ErrorCodes.getDefaultTaskId(context)));
        SessionUtils.renew();
        EventReporter.getInstance().schedule(ServiceType.CLIENT_AND_MONITOR, 0);
    }

    public DfgaConfig getConfig(int taskId) {
        return configs.get(taskId);
    }

    /**
     * The application context of the last init; null before any.
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * Where client events go, or null while no config has named a client-log domain.
     */
    public String getClientLogUrl() {
        return UrlUtils.toLogUrl(clientLogDomain, EventUploader.CLIENT_PATH);
    }

    /**
     * Where monitor events go: the logx domain, else the client-log domain; null while neither is
     * named.
     */
    public String getMonitorLogUrl() {
        String domain = monitorLogDomain != null ? monitorLogDomain : clientLogDomain;
        return UrlUtils.toLogUrl(domain, EventUploader.MONITOR_PATH);
    }

    public void enqueueEvent(BaseEvent event) {
        synchronized (this) {
            if (!eventWorkersStarted) {
                eventDispatcher.startWorkers();
                eventWorkersStarted = true;
            }
        }
        eventDispatcher.enqueue(event);
    }

    /**
     * Queues an upload or a database clean-up for the upload dispatcher's thread.
     */
    public void enqueueRequest(ServiceType type) {
        uploadDispatcher.enqueue(new UploadRequest<Void>(type));
    }

    private void uploadGameEvent(Context context, int taskId, String eventKey, Map<String, String> params) {
        LinkedHashMap<String, String> window = window(eventKey, taskId);
        window.putAll(params);
        if (!checkArgs(context, taskId, window)) {
            return;
        }
        record(window);
        enqueueEvent(new CustomEvent(context, taskId, eventKey, CustomEvent.TYPE_GAME, params, PRIORITY_GAME));
    }

    /**
     * Keeps the application context and starts the upload thread on it. A new application context
     * (a new process, or a new test application) restarts the upload thread on that one and clears
     * out events past their retention time.
     */
    private synchronized Context attach(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != app) {
            appContext = app;
            monitor = new JsonMonitor(app);
            uploadDispatcher.startWorkers(app);
            enqueueRequest(ServiceType.DELETE_OLDER_EVENTS);
        }
        return app;
    }

    /**
     * A call without context is dropped and one with a task id below 1 too; each is reported as a
     * monitor event once a monitor exists.
     */
    private boolean checkArgs(Context context, int taskId, Map<String, String> window) {
        if (context != null && taskId > 0) {
            return true;
        }
        LogUtils.e("dropped call " + window);
        JsonMonitor m = monitor;
        if (m != null) {
            m.checkContext(context, taskId, ErrorCodes.CONTEXT_NULL, new HashMap<String, String>(window));
            m.checkTaskId(taskId, ErrorCodes.ILLEGAL_TASK_ID, new HashMap<String, String>(window));
        }
        return false;
    }

    private void record(LinkedHashMap<String, String> window) {
        JsonMonitor m = monitor;
        if (m != null) {
            m.record(window);
        }
    }

    private static LinkedHashMap<String, String> window(String method, int taskId) {
        LinkedHashMap<String, String> window = new LinkedHashMap<String, String>();
        window.put("method", method);
        window.put("taskId", String.valueOf(taskId));
        return window;
    }
}
