package com.tortatix.pwrdsdk_lib.net.interceptor;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.util.CodecUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortatix.pwrdsdk_base.net.exception.NetworkDisconnectedException;
import com.tortatix.pwrdsdk_lib.bean.Header;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stops a request when the device has no network (NetworkDisconnectedException, which
 * TimingEventListener leaves out of its error reports) and adds the client info header and the
 * device id ("ndid", by which the server keeps the tokens and devices of this device) to the others.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = AppContextProvider.getContext();
        if (context != null && !isNetworkConnected(context)) {
            throw new NetworkDisconnectedException("network is not connected: " + chain.request().url().encodedPath());
        }
        // The same client info, coded the same way, as the web activity pages send.
        Request request = chain.request().newBuilder()
                .header("X-Client-Data", CodecUtils.encode(Header.getHeaderJson()))
                .header("ndid", DeviceInfoUtil.getDeviceId(context))
                .build();
        return chain.proceed(request);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
