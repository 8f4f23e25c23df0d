/*
 * Reports a failed request under the event key "NetError", like NetErrorEvent, but with a
 * caller-supplied error code, return code, label, label version and extra headers.
 * buildNetworkInfo copies those values and the url unchanged into JSON. It then adds the "hoa" and
 * "ipl" entries from NetworkUtils.getNetInfoMap and the download latency; getEventUrl returns that
 * url.
 */
package com.tortatix.dfga.sdk.event.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.event.NetEvent;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

import java.util.Map;

/**
 * 网络异常事件
 */

public final class NetErrorReportEvent extends NetEvent {

    private String url;

    //返回值
    private String returnCode;
    //错误码
    private String errorCode;
    //错误标签
    private String netLabel;
    //错误标签版本
    private String netLabelVersion;

    public NetErrorReportEvent(Context context, int taskId, String url, String returnCode,
                               String errorCode, String netLabel, String netLabelVersion,
                               Map<String, String> extraHeaders, int priority) {
        super(context, taskId, "NetError", extraHeaders, priority);
        this.url = url;
        this.returnCode = returnCode;
        this.errorCode = errorCode;
        this.netLabel = netLabel;
        this.netLabelVersion = netLabelVersion;
    }

    @Override
    protected String getEventUrl() {
        return this.url;
    }

    @Override
    protected String buildNetworkInfo(int appId) {
        JsonObject object = new JsonObject();
        object.addProperty("url", url);
        object.addProperty("nec", errorCode);
        object.addProperty("rcd", returnCode);
        object.addProperty("nlb", netLabel);
        object.addProperty("nlv", netLabelVersion);

        // Unlike NetErrorEvent, the lookup uses the full url as given, without splitting on commas
        // or rebuilding it from the base url.
        Map<String, String> netInfoMap = NetworkUtils.getNetInfoMap(url);
        object.addProperty("hoa", netInfoMap.get("hoa"));

        object.addProperty("ipl", netInfoMap.get("ipl"));
        object.addProperty("dnl", NetworkUtils.getDownloadLatency());

        return object.toString();
    }

}
