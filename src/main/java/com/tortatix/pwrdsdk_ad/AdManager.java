/*
 * Exposes one process-wide entry point for ad tracking, backed by static builder and tracker
 * fields. Setup runs getBuilder().init(context), then the enable calls, then apply(), which
 * publishes the tracker. Until apply has run, every tracking and setter call returns without
 * effect. initAppsFlyer is static and separate from that chain: it starts the AppsFlyer SDK with a
 * key and a listener that only logs attribution callbacks.
 */
package com.tortatix.pwrdsdk_ad;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AdManager {
    private static final String TAG = "b";
    private static final AdManager INSTANCE = new AdManager();
    /**
     * Static, so INSTANCE and AdSdkBuilder share one builder and one tracker; tracker stays null
     * until apply.
     */
    private static AdEventTracker.AdEventTrackerBuilder builder;
    private static AdEventTracker tracker;

    private AdManager() {

    }

    private boolean isInitialized() {
        return tracker != null;
    }

    public static final AdManager getInstance() {
        return INSTANCE;
    }

    public void trackPurchase(String amount, String currencyUnit, Map<String, Object> params) {
        // Calls made before apply are dropped silently rather than thrown, and the same guard
        // applies to every public tracking and setter method.
        if (!isInitialized())
            return;
        tracker.logPurchase(amount, currencyUnit, params);
    }


    /**
     * 初始化并启动appsflyer归因追踪
     *
     * @param application
     * @param appsFlyerKey
     */
    public static void initAppsFlyer(Application application, String appsFlyerKey) {
        Log.d(TAG, "appsflyer start init---");
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(TAG, "onAppOpenAttribution: " + attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "onAttributionFailure: message = " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d(TAG, "onConversionDataFail: " + s);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Log.d(TAG, "onConversionDataSuccess: " + map.toString());
            }
        };
        // init must run before startTracking, and this is the only place where a key is passed to
        // AppsFlyerLib; the key given to enableAppsFlyer is only validated.
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);

        Log.d(TAG, "appsflyer end init---");
    }


    public AdSdkBuilder getBuilder() {
        return AdSdkBuilder.INSTANCE;
    }

    public void trackEvent(String eventName, Map<String, Object> map) {
        if (!isInitialized())
            return;
        tracker.trackEvent(eventName, map);
    }

    public void setLogTag(String tag) {
        if (!isInitialized())
            return;
        tracker.setLogTag(tag);
    }

    public void setDebugEnabled(boolean value) {
        if (!isInitialized())
            return;
        tracker.setDebugEnabled(value);
    }

    public void trackRevenue(String amount, String currency, Map<String, Object> params) {
        if (!isInitialized())
            return;
        tracker.trackRevenue(amount, currency, params);
    }

    /**
     * 廣告接入收集（追踪）
     */
    public static class AdSdkBuilder {
        private static final AdSdkBuilder INSTANCE = new AdSdkBuilder();

        private AdSdkBuilder() {

        }

        private boolean isBuilderReady() {
            return builder != null;
        }

        public AdSdkBuilder init(Context context) {
            // Only the first context is used; later init calls keep the existing builder and its
            // configured tracker.
            if (builder == null) {
                //初始化builder
                builder = new AdEventTracker.AdEventTrackerBuilder(context);
            }
            return this;
        }

        /**
         * Called before init, each enable call is ignored without error.
         */
        public AdSdkBuilder enableFirebase() {
            if (!isBuilderReady())
                return this;
            //启用firebase接口
            builder.withFirebase();
            return this;
        }


        /**
         * An empty appsFlyerKey makes this throw IllegalArgumentException from initAppsFlyer, as
         * an empty fbid does in enableFacebook.
         */
        public AdSdkBuilder enableAppsFlyer(String appsFlyerKey, String afUserId) {
            if (!isBuilderReady())
                return this;
            //设置afpi接口是否启用
            builder.withAppsFlyer(appsFlyerKey, afUserId);
            return this;
        }

        public AdSdkBuilder enableFacebook(String fbid) {
            if (!isBuilderReady())
                return this;
            //设置facebookpi接口是否启用
            builder.withFacebookId(fbid);
            return this;
        }

        public void apply() {
            if (!isBuilderReady())
                return;
            // Because build returns the builder's own tracker, enable calls made after apply also
            // change the live tracker, and calling apply again republishes the same object.
            tracker = builder.build();
        }
    }
}
