/*
 * Builds a new AndroidDeviceInfo on each call from the Build constants, the app's own package
 * data, the default locale and the device id kept in SdkConfig, so the result reflects their
 * values at the moment of the call.
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tortatix.gateway.gwsdk_library.SdkConfig;
import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;

import java.util.Locale;

/**
 * Describes the device and the app for the gateway's "deviceInfo" field.
 */
public class DeviceInfoUtil {

    public static AndroidDeviceInfo getDeviceInfo(Context context) {
        AndroidDeviceInfo info = new AndroidDeviceInfo();
        info.setOs("android");
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setSdkInt(Build.VERSION.SDK_INT);
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setPackageName(context.getPackageName());
        // If the package lookup fails, the app version is left unset and the remaining fields are
        // still filled in.
        try {
            info.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("--DeviceInfoUtil--package not found: " + e.getMessage());
        }
        // toLanguageTag gives a hyphenated tag such as en-US, not the underscore form that
        // Locale.toString gives.
        info.setLanguage(Locale.getDefault().toLanguageTag());
        // The device id the game gave at init.
        info.setDeviceId(SdkConfig.getInstance().getDeviceId());
        return info;
    }
}
