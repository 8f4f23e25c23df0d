/*
 * Chooses the advertising-id source by an int: getInstance returns a new Huawei-backed reader for
 * 1 and a Google-backed one for any other value, including 0. Both readers ask their library for
 * the id info and hand back an empty string when ad tracking is limited, otherwise the id.
 */
package com.tortatix.pwrdsdk_lib.moudle.adid;

import android.content.Context;

/**
 * Reads the device's advertising id: 0 from Google Play services, 1 from Huawei's OAID service.
 * Blocking; call it off the main thread.
 */
public abstract class AdIdManager {

    public static AdIdManager getInstance(int type) {
        return type == 1 ? new HuaweiAdIdManager() : new GoogleAdIdManager();
    }

    /**
     * Library failures are not caught here; they reach the caller as the thrown exception.
     */
    public abstract String getAdId(Context context) throws Exception;

    static class GoogleAdIdManager extends AdIdManager {
        @Override
        public String getAdId(Context context) throws Exception {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() ? "" : info.getId();
        }
    }

    static class HuaweiAdIdManager extends AdIdManager {
        @Override
        public String getAdId(Context context) throws Exception {
            com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info =
                    com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() ? "" : info.getId();
        }
    }
}
