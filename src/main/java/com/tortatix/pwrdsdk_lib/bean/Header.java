/*
 * Captures the platform, OS version, device brand and model, locale tag and a fixed SDK version
 * when built; getHeaderJson turns a fresh instance into JSON with Gson.
 */
package com.tortatix.pwrdsdk_lib.bean;

import android.os.Build;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * 客户端信息，作为活动页面请求的 X-Client-Data 头
 */
public class Header {
    private final String platform = "android";
    private final String osVersion = Build.VERSION.RELEASE;
    private final String brand = Build.BRAND;
    private final String model = Build.MODEL;
    /**
     * Read for each new instance, so every getHeaderJson call reflects the current default locale.
     */
    private final String language = Locale.getDefault().toLanguageTag();
    private final String sdkVersion = "1.12.1";

    public static String getHeaderJson() {
        return new Gson().toJson(new Header());
    }
}
