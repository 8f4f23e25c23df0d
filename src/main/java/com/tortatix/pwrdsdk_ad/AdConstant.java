package com.tortatix.pwrdsdk_ad;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ad SDKs by id (2 Facebook, 3 Firebase, 5 AppsFlyer), which of them are enabled, and the name
 * each one is sent an event under: its tag before the base name, e.g. "Create_role" goes to
 * AppsFlyer as "af_Create_role", to Facebook as "fb_Create_role" and to Firebase as
 * "ge_Create_role".
 */
public class AdConstant {
    public static final int FACEBOOK = 2;
    public static final int FIREBASE = 3;
    public static final int APPSFLYER = 5;

    private static final Set<Integer> enabledSdks = new CopyOnWriteArraySet<>();

    private AdConstant() {
    }

    public static boolean isSdkEnabled(int sdk) {
        return enabledSdks.contains(sdk);
    }

    public static void enableSdk(int sdk) {
        enabledSdks.add(sdk);
    }

    public static String getSdkEventName(String eventName, int sdk) {
        switch (sdk) {
            case APPSFLYER:
                return "af_" + eventName;
            case FACEBOOK:
                return "fb_" + eventName;
            case FIREBASE:
                return "ge_" + eventName;
            default:
                return eventName;
        }
    }
}
