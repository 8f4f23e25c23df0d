package com.tortatix.dfga.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Network facts for events and for the upload's device block.
 */
public class NetworkUtils {

    /**
     * Milliseconds the last host lookup of getNetInfoMap took on the calling thread; -1 when it
     * failed or none ran. Events are built on two threads, so each keeps its own.
     */
    private static final ThreadLocal<Long> lastLookupMillis = new ThreadLocal<Long>() {
        @Override
        protected Long initialValue() {
            return -1L;
        }
    };

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * The addresses the url's host resolves to, comma-joined, or "NULL" when it does not resolve.
     */
    public static String getIpLocation(String url) {
        String host = UrlUtils.getHost(url);
        if (!isLookupHost(host)) {
            return "NULL";
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            StringBuilder sb = new StringBuilder();
            for (InetAddress address : addresses) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(address.getHostAddress());
            }
            return sb.length() == 0 ? "NULL" : sb.toString();
        } catch (Exception e) {
            LogUtils.i("lookup of " + host + " failed: " + e);
            return "NULL";
        }
    }

    /**
     * "hoa": the url's host ("NULL" if none); "ipl": its addresses as getIpLocation gives them.
     * Times the lookup for getDownloadLatency.
     */
    public static Map<String, String> getNetInfoMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        String host = UrlUtils.getHost(url);
        map.put("hoa", isEmpty(host) ? "NULL" : host);
        long start = System.currentTimeMillis();
        String ipl = getIpLocation(url);
        lastLookupMillis.set("NULL".equals(ipl) ? -1L : System.currentTimeMillis() - start);
        map.put("ipl", ipl);
        return map;
    }

    /**
     * The time in ms the last getNetInfoMap lookup on this thread took, -1 if it failed.
     */
    public static Long getDownloadLatency() {
        return lastLookupMillis.get();
    }

    /**
     * "wifi", "mobile", another transport's type name, or "NULL" when offline or not allowed to
     * ask (ACCESS_NETWORK_STATE).
     */
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NULL";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            String name = info.getTypeName();
            return isEmpty(name) ? "NULL" : name.toLowerCase();
        } catch (Exception e) {
            return "NULL";
        }
    }

    /**
     * The network operator's name, or "NULL".
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return isEmpty(name) ? "NULL" : name;
        } catch (Exception e) {
            return "NULL";
        }
    }

    /**
     * Only names that can be a host (letters, digits, '.', '-', ':' and '_') are looked up, so a
     * message passed where a url belongs does not reach the resolver.
     */
    private static boolean isLookupHost(String host) {
        if (isEmpty(host)) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ':' || c == '_')) {
                return false;
            }
        }
        return true;
    }
}
