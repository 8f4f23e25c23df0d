// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): sends nothing; each
// event is logged and recorded.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    /** Every event logged, as "name {key=value, ...}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Any name is recorded; the real SDK drops events with invalid names, such as over 40
     * characters.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) values.put(key, params.get(key));
        String line = name + " " + values;
        events.add(line);
        Log.i("FirebaseAnalytics", "logEvent " + line);
    }
}
