// Stand-in for the AppsFlyer SDK 5.x (com.appsflyer.AppsFlyerLib): sends nothing; events are logged and
// recorded. With no attribution source every install is organic, which startTracking reports to the
// conversion listener. The AppsFlyer id is made once per install ("<millis>-<random>") and stored.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    /** Every event tracked, as "name {key=value, ...}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void startTracking(Application application) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w("AppsFlyer", "startTracking without a dev key");
            return;
        }
        SharedPreferences sp = prefs(application);
        boolean first = !sp.getBoolean("launched", false);
        sp.edit().putBoolean("launched", true).apply();
        Log.i("AppsFlyer", "startTracking uid=" + getAppsFlyerUID(application) + " customerUserId=" + customerUserId);
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", first);
            // Called at once on the caller's thread; the real SDK reports conversion data later,
            // after asking its servers.
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String line = eventName + " " + (eventValues == null ? "{}" : new TreeMap<>(eventValues));
        events.add(line);
        Log.i("AppsFlyer", "trackEvent " + line + " customerUserId=" + customerUserId);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = prefs(context);
        synchronized (this) {
            String uid = sp.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
                sp.edit().putString("uid", uid).apply();
            }
            return uid;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
    }
}
