package com.tortatix.dfga.sdk.param;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query-string form of a parameter map, used by the monitors as a count key: the same map in the
 * same order gives the same string.
 */
public class ParamUtils {

    /**
     * "k1=v1&k2=v2" in the map's iteration order, names and values URL-encoded (UTF-8); a null
     * value is written as an empty one. A null or empty map gives "".
     */
    public static String toParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * The decoded value of the first parameter with that name, or null when there is none.
     */
    public static String getParam(String paramString, String name) {
        if (paramString == null || name == null) {
            return null;
        }
        for (String pair : paramString.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(decode(key))) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
