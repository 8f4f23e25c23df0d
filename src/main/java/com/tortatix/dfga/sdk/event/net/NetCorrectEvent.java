/*
 * Reports a successful network request as a "NetCorrect" event. The constructor keeps the url,
 * return code and delay, and buildNetworkInfo packs them into the JSON keys rcd, ndl and url, plus
 * an "ipl" entry from NetworkUtils.getIpLocation for that url. getEventUrl returns the same url,
 * so the event carries the request address.
 */
package com.tortatix.dfga.sdk.event.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.event.NetEvent;
import com.tortatix.dfga.sdk.utils.LogUtils;
import com.tortatix.dfga.sdk.utils.NetworkUtils;

import java.util.Map;

public final class NetCorrectEvent extends NetEvent {

    private String url;

    //返回值
    private String returnCode;
    private int netDelay;

    public NetCorrectEvent(Context context, int taskId, String url, String returnCode,
                           int delay, Map<String, String> header, int priority) {
        super(context, taskId, "NetCorrect", header, priority);
        this.url = url;
        this.returnCode = returnCode;
        this.netDelay = delay;
    }

    @Override
    protected String buildNetworkInfo(int appId) {
        JsonObject object = new JsonObject();
        object.addProperty("rcd", returnCode);
        object.addProperty("ndl", netDelay);
        object.addProperty("url", url);


        String ipl = NetworkUtils.getIpLocation(url);
        LogUtils.i("ipl:" + ipl);
        object.addProperty("ipl", ipl);

        return object.toString();

    }

    @Override
    protected String getEventUrl() {
        return url;
    }

}
