/*
 * Lazily creates one shared client and overrides the base API client's hooks to give it a fixed
 * base URL and an OkHttp builder. The builder adds two application interceptors, a timing
 * event-listener factory, and 10-second connect and read timeouts.
 */
package com.tortatix.pwrdsdk_lib.net;

import sdk.base.lib.net.BaseApiClient;

import com.tortatix.pwrdsdk_lib.net.interceptor.BaseUrlInterceptor;
import com.tortatix.pwrdsdk_lib.net.interceptor.RequestInterceptor;
import com.tortatix.pwrdsdk_lib.net.interceptor.TimingEventListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LibApiClient extends BaseApiClient {

    /**
     * The field is volatile so that threads reading it outside the lock see a fully built
     * instance.
     */
    private static volatile LibApiClient instance;

    private LibApiClient() {
    }

    public static LibApiClient getInstance() {
        if (instance == null) {
            synchronized (LibApiClient.class) {
                // This second check runs under the lock, so two threads that both passed the first
                // check still create only one client.
                if (instance == null)
                    instance = new LibApiClient();
            }
        }
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return "https://api.sdk-server.example";
    }

    @Override
    protected OkHttpClient.Builder getClientBuilder() {
        return new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlInterceptor())
                .addInterceptor(new RequestInterceptor())
                .eventListenerFactory(TimingEventListener.FACTORY)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
    }

}
