package com.tortatix.activity.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.tortatix.activity.ActivitySDK;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app data a page may ask for (getDeviceInfo) or have sent with its upload
 * (X-Client-Data).
 */
public class ClientDataProvider {

    private ClientDataProvider() {
    }

    public static ClientDataProvider getInstance() {
        return InstanceHolder.instance;
    }

    public JSONObject getClientData(Context context, String channelId, String mediaId) {
        JSONObject data = new JSONObject();
        try {
            data.put("os", "android");
            data.put("osVersion", Build.VERSION.RELEASE);
            data.put("model", Build.MODEL);
            data.put("brand", Build.BRAND);
            data.put("language", Locale.getDefault().toString());
            data.put("packageName", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                data.put("appVersion", info.versionName);
            } catch (Exception e) {
                data.put("appVersion", "");
            }
            data.put("activitySdkVersion", ActivitySDK.VERSION);
            data.putOpt("channelId", channelId);
            data.putOpt("mediaId", mediaId);
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and none are put.
        }
        return data;
    }

    private static class InstanceHolder {
        private static final ClientDataProvider instance = new ClientDataProvider();
    }
}
