package com.tortatix.gateway.gwsdk_library.util;

/**
 * Base URLs for Retrofit, which needs them to end with '/'.
 */
public class UrlUtil {

    public static String parse(String url) {
        String base = url.trim();
        return base.endsWith("/") ? base : base + "/";
    }
}
