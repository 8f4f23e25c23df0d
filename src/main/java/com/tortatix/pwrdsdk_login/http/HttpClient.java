package com.tortatix.pwrdsdk_login.http;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import sdk.base.lib.net.interceptor.HttpInterceptor;

/**
 * Shared OkHttp client. The holder class creates it on first getInstance(), and class
 * initialization makes that thread-safe.
 */
public class HttpClient {
    private static final class InstanceHolder {
        private static HttpClient instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.instance;
    }

    private OkHttpClient client;
    /**
     * When set, every call goes to this base URL (scheme, host, port and path prefix) with the call's
     * own path and query kept; null sends each call to the host its platform names.
     */
    private static volatile HttpUrl baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? null : HttpUrl.get(url);
    }

    private void initClient() {
        // Every request made through this singleton passes through HttpInterceptor.
        client = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
                .build();
    }

    private HttpClient() {
        initClient();
    }
    public Call newCall(Request request) {
        return client.newCall(request.newBuilder().url(rebase(request.url())).build());
    }

    /**
     * The address a platform page names, as this setting moves it (InfiPlay's web login page).
     */
    public static String rebase(String url) {
        return rebase(HttpUrl.get(url)).toString();
    }

    private static HttpUrl rebase(HttpUrl url) {
        HttpUrl base = baseUrl;
        if (base == null) {
            return url;
        }
        String prefix = base.encodedPath().replaceAll("/$", "");
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                .encodedPath(prefix + url.encodedPath()).build();
    }
}
