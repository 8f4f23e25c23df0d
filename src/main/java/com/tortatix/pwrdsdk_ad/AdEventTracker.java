/*
 * Routes app analytics events to the AppsFlyer, Facebook and Firebase SDKs. The nested builder
 * wraps the application context and runs the init method for each chosen SDK. That method creates
 * the SDK's logger where needed and marks the SDK enabled through AdConstant, and build hands back
 * the same tracker. trackEvent validates a name and passes it to dispatchEvent, which sends it to
 * every enabled SDK under a per-SDK name from AdConstant.getSdkEventName. logPurchase and
 * trackRevenue skip that dispatch and call Facebook or AppsFlyer directly.
 */
package com.tortatix.pwrdsdk_ad;

import sdk.base.lib.util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AdEventTracker {
    /**
     * Prefix for debug output; an empty tag turns debug logging off even when debugEnabled is
     * true.
     */
    private String logTag = "Advertise";
    private boolean debugEnabled = false;
    private Context context;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    AdEventTracker(Context context) {
        this.context = context;
    }


    private void logAppsFlyerEvent(String eventName, Map<String, Object> eventValue) {
        if (AdConstant.isSdkEnabled(AdConstant.APPSFLYER)) {
            logDebug("appsflyer ad event name: " + eventName + ", params : " + eventValue);
            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
        } else {
            logDebug("do not support appsflyer ad sdk!");
        }
    }

    /**
     * fbid is only checked for emptiness; the logger is built from the context alone. A second
     * call keeps the existing logger and re-enables the flag.
     */
    private void initFacebook(String fbid) {
        if (TextUtils.isEmpty(fbid)) {
            throw new IllegalArgumentException("facebookid  can't be null!");
        }
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        AdConstant.enableSdk(AdConstant.FACEBOOK);
    }

    private void logFacebookEvent(String eventName, Map<String, Object> eventValue) {
        if (!AdConstant.isSdkEnabled(AdConstant.FACEBOOK)) {
            logDebug("do not supprt facebook ad sdk!");
            return;
        }
        // Facebook receives a Bundle of strings, so each value is stored via toString and a null
        // value becomes the text "null"; for example {"level": 5} becomes level="5".
        Bundle bundle = new Bundle();
        if (eventValue != null) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue() == null ? "null" : entry.getValue().toString());
            }
        }
        logDebug("facebook ad event name: " + eventName + ", params : " + eventValue);
        facebookLogger.logEvent(eventName, bundle);
    }

    private void logFirebaseEvent(String eventName, Map<String, Object> eventValue) {
        if (!AdConstant.isSdkEnabled(AdConstant.FIREBASE)) {
            logDebug("do not support firebase analysis!");
            return;
        }
        Bundle bundle = new Bundle();
        if (eventValue != null) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue() == null ? "null" : entry.getValue().toString());
            }
        }
        // The enable flag alone does not guarantee an instance, so the event is dropped with a
        // debug note when none exists.
        if (firebaseAnalytics != null) {
            logDebug("firebase ad event name: " + eventName + ", params : " + eventValue);
            firebaseAnalytics.logEvent(eventName, bundle);
        } else {
            logDebug("firebaseEvent error : mFirebaseAnalytics is null ; " + eventName);
        }
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    private void initFirebase() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        AdConstant.enableSdk(AdConstant.FIREBASE);
    }

    /**
     * 第三方api记录用户充值
     */
    public void logPurchase(String amount, String itemCurrency, Map<String, Object> eventValue) {
        Bundle bundle = new Bundle();
        // Values are cast rather than converted, so eventValue must be non-null and every value
        // must be a String or null.
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            bundle.putString(entry.getKey(), (String) entry.getValue());
        }
        try {
            logDebug("facebook ad event name: fb_mobile_purchase, params : " + eventValue);
            // The amount text goes through Double then BigDecimal, so "9.99" becomes 9.99, and the
            // currency must be an ISO 4217 code such as "USD". A bad number or code throws and is
            // caught below, so the purchase is only printed as an exception.
            facebookLogger.logPurchase(BigDecimal.valueOf(Double.valueOf(amount)), Currency.getInstance(itemCurrency), bundle);
        } catch (Exception e) {
            Logger.printException(logTag, e);
        }
    }

    /**
     * 派发事件到各个sdk 进行记录，数据在哪边进行上报由各个sdk各自实现维护
     *
     * @param eventName  事件id
     * @param eventValue 附带的参数值
     */
    private void dispatchEvent(final String eventName, Map<String, Object> eventValue) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }

        // Each enabled SDK gets its own name mapped from the same base name, in the order
        // AppsFlyer, Facebook, Firebase.
        if (AdConstant.isSdkEnabled(AdConstant.APPSFLYER)) {
            logAppsFlyerEvent(AdConstant.getSdkEventName(eventName, AdConstant.APPSFLYER), eventValue);
        }
        if (AdConstant.isSdkEnabled(AdConstant.FACEBOOK)) {
            logFacebookEvent(AdConstant.getSdkEventName(eventName, AdConstant.FACEBOOK), eventValue);
        }
        if (AdConstant.isSdkEnabled(AdConstant.FIREBASE)) {
            logFirebaseEvent(AdConstant.getSdkEventName(eventName, AdConstant.FIREBASE), eventValue);
        }
    }

    private void initAppsFlyer(String afKey, String afUserId) {
        if (TextUtils.isEmpty(afKey)) {
            throw new IllegalArgumentException("afkey can't be null!");
        }
        // The customer user id is set only when given. afKey is checked here but not passed on to
        // AppsFlyerLib, which is started by AdManager.initAppsFlyer.
        if (!TextUtils.isEmpty(afUserId)) {
            AppsFlyerLib.getInstance().setCustomerUserId(afUserId);
        }
        AdConstant.enableSdk(AdConstant.APPSFLYER);
    }

    private void logDebug(String message) {
        if (!debugEnabled || TextUtils.isEmpty(logTag)) {
            return;
        }
        Logger.print(logTag + "Advertise: " + message);
    }

    public void trackEvent(String eventName, Map<String, Object> eventValue) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("eventName can't be null!");
        }
        // Names must be base names because dispatchEvent maps them per SDK; "Create_role" passes,
        // while "ge_Create_role" or "af_login" throws.
        if (eventName.startsWith("af_") || eventName.startsWith("fb_") || eventName.startsWith("ge_")) {
            throw new IllegalArgumentException("eventName can't include ad sdk pre tag,must orignal event name ,for example:'Create_role',not like 'ge_Create_role'! ");
        }
        dispatchEvent(eventName, eventValue);
    }

    /**
     * appsflyer 收入追踪
     *
     * @param amount 总值
     * @param currency 货币单位
     * @param params   其他参数
     */
    public void trackRevenue(String amount, String currency, Map<String, Object> params) {
        // Writes into the caller's map, so params must be non-null and mutable, and any existing
        // af_revenue or af_currency entries are replaced.
        params.put("af_revenue", amount);
        params.put("af_currency", currency);
        // Sent straight to AppsFlyer under a fixed name, bypassing trackEvent's prefix check and
        // per-SDK renaming; nothing goes to Facebook or Firebase.
        logAppsFlyerEvent("af_purchase", params);
    }

    public static class AdEventTrackerBuilder {
        private AdEventTracker tracker;

        public AdEventTrackerBuilder(Context context) {
            this.tracker = new AdEventTracker(context.getApplicationContext());
        }

        public AdEventTrackerBuilder withFacebookId(String fbid) {
            tracker.initFacebook(fbid);
            return this;
        }

        public AdEventTrackerBuilder withFirebase() {
            tracker.initFirebase();
            return this;
        }

        public AdEventTrackerBuilder withAppsFlyer(String afKey, String afUserId) {
            tracker.initAppsFlyer(afKey, afUserId);
            return this;
        }


        public AdEventTracker build() {
            // Returns the same tracker the with-methods configured, so with-calls made after build
            // still change it.
            return tracker;
        }
    }
}
