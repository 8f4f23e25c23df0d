/*
 * Holds the single Retrofit setup for PaymentApi calls. A static block builds an OkHttp client
 * with 25-second timeouts and a logging interceptor that reports request results to DfgaPlatform,
 * then builds a Retrofit with RxJava 2 call adapters and Gson conversion. getService creates the
 * PaymentApi lazily, while setRegion and setBaseUrl rebuild Retrofit from the current instance
 * with a new base URL and replace the service at once.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.common.RegionType;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求相关
 */

public class NetworkRequestManager {

    private static Retrofit retrofit;

    /**
     * Declared volatile so that a service assigned in getService or by a base URL change is seen
     * by other threads without locking.
     */
    private static volatile PaymentApi serviceInstance;

    static {
        HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor(new HttpLogInterceptor.NetworkListener() {
            @Override
            public void onLog(String msg) {
                LogUtil.debug("NetworkRequestManager---" + msg);
            }

            @Override
            public void onRequestResult(int code, String url, long durationMs) {
                // Only status 200 counts as success and is reported with the duration truncated to
                // int; any other code, including other 2xx codes, goes to uploadNetError with the
                // code as text.
                if (code == 200) {
                    DfgaPlatform.getInstance().uploadNetCorrect(SdkConfig.getInstance().getContext(), 10, url, "200", (int) durationMs, null);
                } else {
                    DfgaPlatform.getInstance().uploadNetError(SdkConfig.getInstance().getContext(), 10, url, "" + code,
                            "", "okhttp", "3.10.0", null);
                }
            }
        });

        httpLogInterceptor.setLevel(HttpLogInterceptor.LogLevel.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(httpLogInterceptor)
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://ps.global-payments.example")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A double-checked lock on PaymentApi.class creates the service only on first use; later calls
     * return the same instance until setRegion or setBaseUrl replaces it.
     */
    public static PaymentApi getService() {
        if (null == serviceInstance) {
            synchronized (PaymentApi.class) {
                if (null == serviceInstance) {
                    serviceInstance = retrofit.create(PaymentApi.class);
                }
            }
        }
        return serviceInstance;
    }

    public static void setRegion(RegionType type) {
        switch (type) {
            case GLOBAL:
                // newBuilder keeps the client, adapters and converters, so only the base URL
                // changes; callers holding an older service instance keep using the old URL.
                retrofit = retrofit.newBuilder().baseUrl("https://ps.global-payments.example").build();
                serviceInstance = retrofit.create(PaymentApi.class);
                break;
            case TW:
                retrofit = retrofit.newBuilder().baseUrl("https://ps.tw-payments.example").build();
                serviceInstance = retrofit.create(PaymentApi.class);
                break;
            // Any other region leaves the current base URL and service untouched.
            default:
                break;
        }
    }

    public static void setBaseUrl(String url) {
        retrofit = retrofit.newBuilder().baseUrl(url).build();
        serviceInstance = retrofit.create(PaymentApi.class);
    }

}
