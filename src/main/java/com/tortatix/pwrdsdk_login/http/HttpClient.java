package com.tortatix.pwrdsdk_login.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import sdk.lib.core.net.interceptor.HttpInterceptor;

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
        return client.newCall(request);
    }
}
