/*
 * Counts, per key, how often something was discarded, keeping the tallies in a private
 * SharedPreferences file so they survive restarts until clear wipes them; every method is
 * synchronized on the class and opens the file on first use.
 */
package com.tortatix.dfga.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 记录被丢弃的分段，然后统计出来
 */
public class DiscardedKeyStore {

    private static SharedPreferences prefs;

    private static synchronized void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("discarded_key", Context.MODE_PRIVATE);
        }
    }

    public static synchronized void increment(Context context, String key) {
        initPrefs(context);
        // A key never seen reads as 0, so its first increment stores 1.
        int num = prefs.getInt(key, 0);
        num++;
        prefs.edit().putInt(key, num).commit();
    }

    public static synchronized Map<String, Integer> getAll(Context context) {
        initPrefs(context);
        return (Map<String, Integer>) prefs.getAll();
    }

    public static synchronized void clear(Context context) {
        initPrefs(context);
        prefs.edit().clear().commit();
    }

}
