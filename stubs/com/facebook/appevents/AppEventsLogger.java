// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): sends nothing; each
// event is logged and recorded. A purchase is the event fb_mobile_purchase with fb_currency and its value.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /** Every event logged, as "name {key=value, ...}" (a purchase adds " valueToSum=<amount>"). */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + values(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        TreeMap<String, Object> values = values(parameters);
        values.put("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase " + values + " valueToSum=" + purchaseAmount.toPlainString());
    }

    private static TreeMap<String, Object> values(Bundle bundle) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (bundle != null) for (String key : bundle.keySet()) values.put(key, bundle.get(key));
        return values;
    }

    private static void record(String line) {
        events.add(line);
        Log.i("AppEventsLogger", "logEvent " + line);
    }
}
