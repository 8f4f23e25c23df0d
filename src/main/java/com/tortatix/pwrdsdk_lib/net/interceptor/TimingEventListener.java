/*
 * Times each OkHttp call phase from the moment its listener is created. Every event appends a
 * seconds-elapsed line to a text log and stores the value in an ordered map keyed by event name.
 * On callFailed or callEnd it reports errors and slow calls to GameRecord's event store. FACTORY
 * builds one listener per call, giving it an increasing id and the URL the call will really reach.
 * Apart from the id counter, each listener's fields belong to its single call.
 */
package com.tortatix.pwrdsdk_lib.net.interceptor;

import sdk.base.lib.util.Logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tortatix.pwrdsdk_base.net.exception.NetworkDisconnectedException;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 监听网络请求时间各阶段的耗时
 */
public class TimingEventListener extends EventListener
{
    public final static Factory FACTORY = new Factory()
 {
        // Atomic so that calls created on different threads still get distinct ids, starting at 1.
        final AtomicLong nextId = new AtomicLong(1L);
        @Override
        public EventListener create(@NonNull Call call)
        {
            // The start time is taken here, at creation, so every elapsed value also counts the
            // time before callStart.
            return new TimingEventListener(nextId.getAndIncrement(), resolveUrl(call), System.nanoTime());
        }
    };

    /**
     * call.request() is the request before interceptors run, so it still has the tag_group header.
     * This method repeats BaseUrlInterceptor.rewriteRequest to log the URL that is actually hit.
     * The original URL is returned when the tag is empty or unknown, or when "activity" has no
     * domains. Keep both in step or logged URLs will differ from real ones.
     */
    private static HttpUrl resolveUrl(Call call){
        String tag = call.request().header("tag_group");
        if(TextUtils.isEmpty(tag))
            return call.request().url();
        HttpUrl newBaseUrl = null;
        if (tag.equals("user"))
            newBaseUrl = HttpUrl.parse(DomainUtils.getCurrentDomain());

        if (tag.equals("activity") && DomainUtils.hasActivityDomains())
            newBaseUrl = HttpUrl.parse(DomainUtils.getActivityCurrentDomain());
        if(newBaseUrl == null){
            return call.request().url();
        }
        return call.request()
                .url()
                .newBuilder()
                .scheme(newBaseUrl.scheme())
                .host(newBaseUrl.host())
                .port(newBaseUrl.port())
                .build();
    }

    private final long startNanos;

    /**
     * Set in responseHeadersEnd and read at callEnd to classify the status code. It holds the last
     * response whose headers were read, and stays null if none arrived.
     */
    private Response response;
    /**
     * Set in callFailed before logEvent runs, because logEvent reads it in the failure branch.
     */
    private IOException failure;

    private StringBuilder log;

    /**
     * Insertion order keeps events in the order they happened. An event that repeats, such as
     * connectStart on a second route, overwrites its time but keeps its first position.
     */
    private Map<String,String> timings = new LinkedHashMap<>();
    private Map<String,String> errorParams = new HashMap<>();

    /**
     * A millisecond limit read once at construction, so changes to the session timeout don't
     * affect calls already created.
     */
    private int slowThresholdMs;

    private String requestUrl;


    @Override
    public void callEnd(Call call)
    {
        super.callEnd(call);
        logEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe)
    {
        super.callFailed(call, ioe);
        // Assigned before logEvent because the failure branch there dereferences it.
        failure = ioe;
        logEvent("callFailed");
    }

    @Override
    public void callStart(Call call)
    {
        super.callStart(call);
        logEvent("callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol)
    {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logEvent("connectEnd");
    }


    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe)
    {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        logEvent("connectFailed");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy)
    {
        super.connectStart(call, inetSocketAddress, proxy);
        logEvent("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection)
    {
        super.connectionAcquired(call, connection);
        logEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection)
    {
        super.connectionReleased(call, connection);
        logEvent("connectionReleased");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList)
    {
        super.dnsEnd(call, domainName, inetAddressList);
        logEvent("dnsEnd");
    }

    @Override
    public void dnsStart(Call call, String domainName)
    {
        super.dnsStart(call, domainName);
        logEvent("dnsStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount)
    {
        super.requestBodyEnd(call, byteCount);
        logEvent("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call)
    {
        super.requestBodyStart(call);
        logEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request)
    {
        super.requestHeadersEnd(call, request);
        logEvent("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call)
    {
        super.requestHeadersStart(call);
        logEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount)
    {
        super.responseBodyEnd(call, byteCount);
        logEvent("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call)
    {
        super.responseBodyStart(call);
        logEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response)
    {
        super.responseHeadersEnd(call, response);
        // Stored before logEvent so a later callEnd can check the code.
        this.response = response;
        logEvent("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call)
    {
        super.responseHeadersStart(call);
        logEvent("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake)
    {
        super.secureConnectEnd(call, handshake);
        logEvent("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call)
    {
        super.secureConnectStart(call);
        logEvent("secureConnectStart");
    }

    private TimingEventListener(long id, HttpUrl url, long startNanos)
    {
        super();
        this.startNanos = startNanos;
        this.slowThresholdMs = SdkSessionState.getInstance().getTimeoutMillis();
        this.requestUrl = url.toString();
        // The log starts with the URL and the call id, and each event line follows.
        log = new StringBuilder(url.toString()).append(" ").append(id).append("\n");
    }

    private void logEvent(String name)
    {
        // Measured from creation, not from callStart.
        long elapsedNanos = System.nanoTime() - startNanos;
        // Seconds with three decimals: 1234567890 ns becomes "1.235". Locale.CHINA fixes '.' as
        // the decimal separator whatever the device locale is.
        String elapsed = String.format(Locale.CHINA, "%.3f", elapsedNanos / 1e9d);
        log.append(String.format(Locale.CHINA, "%s-%s", elapsed, name)).append("\n");

        timings.put(name,elapsed);
        // Any failure except NetworkDisconnectedException is recorded twice: once with an
        // error/url parameter map and once with the full timings.
        if(name.equalsIgnoreCase("callFailed") && !(failure instanceof NetworkDisconnectedException)){
            errorParams.put("error",failure.getMessage());
            errorParams.put("url", requestUrl);
            GameRecord.getEventStore().recordNetErrorWithParams(requestUrl,"",errorParams);
            GameRecord.getEventStore().recordNetworkError(requestUrl,"",failure.getMessage(),timings);
            // For a failed call, the slow check only runs inside this branch. With a 10000 ms
            // threshold, a failure at 12.5 s is also logged and recorded as slow.
            if(elapsedNanos / 1e6 > slowThresholdMs){
                Logger.e(log.toString());
                GameRecord.getEventStore().recordSlowRequest(requestUrl,timings);
            }
        }

        if(name.equalsIgnoreCase("callEnd") && response != null){
            // Any status outside 200–299 is recorded with its code as text. For example, 404 is
            // recorded as "404" with an empty message.
            if(response.code() < 200 || response.code() >= 300) {
                GameRecord.getEventStore().recordErrorWithoutParams(requestUrl,String.valueOf(response.code()));
                GameRecord.getEventStore().recordNetworkError(requestUrl,String.valueOf(response.code()),"",timings);
            }
            // This applies to successful and error-status calls alike, so a slow 200 is still
            // recorded.
            if(elapsedNanos / 1e6 > slowThresholdMs){
                Logger.e(log.toString());
                GameRecord.getEventStore().recordSlowRequest(requestUrl,timings);
            }
        }
    }
}
