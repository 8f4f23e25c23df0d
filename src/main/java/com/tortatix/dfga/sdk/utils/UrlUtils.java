package com.tortatix.dfga.sdk.utils;

/**
 * String helpers for the urls that net events report. They take any text: a value that is no url
 * is handled as a host with an optional path.
 */
public class UrlUtils {

    /**
     * Scheme, host and port: "https://a.example:8443/v1/x?y=1" gives "https://a.example:8443".
     */
    public static String getBaseUrl(String url) {
        if (NetworkUtils.isEmpty(url)) {
            return "NULL";
        }
        int end = indexOfAny(url, "/?#", hostStart(url));
        return end < 0 ? url : url.substring(0, end);
    }

    /**
     * Host and path without scheme, query or fragment: "https://a.example/v1/x?y=1" gives
     * "a.example/v1/x". "NULL" for an empty url.
     */
    public static String getUrlHint(String url) {
        if (NetworkUtils.isEmpty(url)) {
            return "NULL";
        }
        int start = hostStart(url);
        int end = indexOfAny(url, "?#", start);
        String hint = end < 0 ? url.substring(start) : url.substring(start, end);
        return hint.isEmpty() ? "NULL" : hint;
    }

    /**
     * The host alone (no port, no brackets around an IPv6 literal), or "" when there is none.
     */
    public static String getHost(String url) {
        if (NetworkUtils.isEmpty(url)) {
            return "";
        }
        int start = hostStart(url);
        int end = indexOfAny(url, "/?#", start);
        String authority = end < 0 ? url.substring(start) : url.substring(start, end);
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            authority = authority.substring(at + 1);
        }
        if (authority.startsWith("[")) {
            int close = authority.indexOf(']');
            return close < 0 ? authority.substring(1) : authority.substring(1, close);
        }
        int colon = authority.indexOf(':');
        return colon < 0 ? authority : authority.substring(0, colon);
    }

    /**
     * A configured log domain plus a path. A domain without a scheme is taken as https; trailing
     * slashes are dropped. Null when the domain is empty.
     */
    public static String toLogUrl(String domain, String path) {
        if (NetworkUtils.isEmpty(domain) || domain.trim().isEmpty()) {
            return null;
        }
        String base = domain.trim();
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            base = "https://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private static int hostStart(String url) {
        int scheme = url.indexOf("://");
        return scheme < 0 ? 0 : scheme + 3;
    }

    private static int indexOfAny(String text, String chars, int from) {
        for (int i = from; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
