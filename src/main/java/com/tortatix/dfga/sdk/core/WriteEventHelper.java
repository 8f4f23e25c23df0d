package com.tortatix.dfga.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "writeEvent" value of an event: how many events this install has built so far, counting
 * this one. The count survives restarts, so the log server can see gaps.
 */
public class WriteEventHelper {

    private static final WriteEventHelper INSTANCE = new WriteEventHelper();
    private static final String PREFS = "dfga_write_event";
    private static final String KEY_COUNT = "count";

    public static WriteEventHelper getInstance() {
        return INSTANCE;
    }

    public synchronized String getWriteEvent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long count = prefs.getLong(KEY_COUNT, 0L) + 1;
        prefs.edit().putLong(KEY_COUNT, count).apply();
        return String.valueOf(count);
    }
}
