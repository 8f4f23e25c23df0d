package com.tortatix.activity.utils;

import java.util.Map;
import java.util.TreeMap;

import sdk.base.lib.util.CipherHelper;

public class SignUtils {

    /**
     * The SDK's request signature: the values in the order of their names (String order, null as
     * ""), "sign" left out, then the key; the MD5 of that text as lowercase hex.
     */
    public static String generateSign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return CipherHelper.digest(text.append(key).toString());
    }
}
