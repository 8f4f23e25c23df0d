/*
 * Writes a text trace of each OkHttp call to a NetworkListener and, at every level, reports each
 * call that gets a response with its code, URL and time. intercept logs the request, times only
 * chain.proceed, then logs the response. setLevel may run on another thread, and each call keeps
 * the level it started with.
 */
package com.tortatix.gateway.gwsdk_library.network;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and response through the listener, at the chosen level, and reports each
 * answer's HTTP code, URL and duration in milliseconds.
 */
class HttpLogInterceptor implements Interceptor {

    interface NetworkListener {
        void onLog(String msg);

        void onRequestResult(int code, String url, long durationMs);
    }

    enum LogLevel {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final NetworkListener listener;
    private volatile LogLevel level = LogLevel.NONE;

    HttpLogInterceptor(NetworkListener listener) {
        this.listener = listener;
    }

    void setLevel(LogLevel level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once so the request and response lines of one call follow the same level even if
        // setLevel runs in between.
        LogLevel current = level;
        String url = request.url().toString();

        if (current != LogLevel.NONE) {
            listener.onLog("--> " + request.method() + " " + url);
            if (current == LogLevel.HEADERS || current == LogLevel.BODY) {
                logHeaders(request.headers());
            }
            RequestBody body = request.body();
            if (current == LogLevel.BODY && body != null) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                listener.onLog(buffer.readString(charsetOf(body.contentType())));
            }
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            listener.onLog("<-- HTTP FAILED: " + e);
            throw e;
        }
        // toMillis truncates: 1,999,999 ns of waiting is reported as 1 ms.
        long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        if (current != LogLevel.NONE) {
            listener.onLog("<-- " + response.code() + " " + response.message() + " " + url + " (" + durationMs + "ms)");
            if (current == LogLevel.HEADERS || current == LogLevel.BODY) {
                logHeaders(response.headers());
            }
            if (current == LogLevel.BODY && response.body() != null) {
                // peekBody copies at most 64 KiB without consuming the body, so the caller can
                // still read the whole response; a longer body is logged cut to that size.
                listener.onLog(response.peekBody(MAX_LOGGED_BODY).string());
            }
        }
        listener.onRequestResult(response.code(), url, durationMs);
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            listener.onLog(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charsetOf(MediaType contentType) {
        // A missing content type, or one without a charset parameter, falls back to UTF-8.
        return contentType == null ? UTF8 : contentType.charset(UTF8);
    }
}
