/*
 * Reports a failed request under the event key "NetError", passing null for the header map.
 * buildNetworkInfo fills the error message, a fixed error code "-1" and "NULL" for the return code
 * and label fields. It then builds a url from the base of the request url, the app id and netKey,
 * and adds the "hoa" and "ipl" entries looked up for that url plus the download latency.
 */
package com.tortatix.dfga.sdk.event.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.event.NetEvent;
import com.tortatix.dfga.sdk.utils.UrlUtils;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

import java.util.Map;

public final class NetErrorEvent extends NetEvent {

    private String netKey;
    private String url;
    private String extraInfo;
    private String errorMessage;

    public NetErrorEvent(Context context, String netKey, int taskId, String url, String extraInfo,
                         String errorMessage, int priority) {
        super(context, taskId, "NetError", null, priority);
        this.netKey = netKey;
        this.url = url;
        this.extraInfo = extraInfo;
        this.errorMessage = errorMessage;
    }

    @Override
    protected String getHint() {
        return UrlUtils.getUrlHint(url);
    }

    @Override
    protected String getEventUrl() {
        return url;
    }

    @Override
    protected String buildNetworkInfo(int appId) {
        JsonObject object = new JsonObject();
        object.addProperty("nem", errorMessage);
        object.addProperty("nec", String.valueOf(-1));
        object.addProperty("rcd", "NULL");
        object.addProperty("nlb", "NULL");
        object.addProperty("nlv", "NULL");

        // keep only the first of several comma-separated urls
        if (!TextUtils.isEmpty(url) && url.contains(",")) {
            url = url.split(",")[0];
        }

        String baseUrl = UrlUtils.getBaseUrl(url);
        String netUrl = baseUrl + "/" + appId + "/" + netKey;
        object.addProperty("url", netUrl);

        Map<String, String> netInfoMap = NetworkUtils.getNetInfoMap(netUrl);
        object.addProperty("hoa", netInfoMap.get("hoa"));

        object.addProperty("ipl", netInfoMap.get("ipl"));
        object.addProperty("dnl", NetworkUtils.getDownloadLatency());
        return object.toString();
    }

}
