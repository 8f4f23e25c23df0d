package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity kept in the SharedPreferences file "CORE_DEVICE": the device UUID (also read by
 * DeviceInfoUtil as a device-key candidate) and the last MIIT ids and error code MiitHelper got.
 * A null context (MiitHelper before its first lookup) reads nothing and stores nothing.
 */
public class DeviceUtils {

    private static final String PREFERENCE_NAME = "CORE_DEVICE";
    private static final String KEY_DEVICE_UUID = "CORE_DEVICE_UUID_NEW";
    private static final String KEY_MIIT_ERROR_CODE = "CORE_MIIT_ERROR_CODE";
    private static final String KEY_MIIT_OAID = "CORE_MIIT_OAID";
    private static final String KEY_MIIT_VAID = "CORE_MIIT_VAID";
    private static final String KEY_MIIT_AAID = "CORE_MIIT_AAID";

    private static SharedPreferences preferences(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        SharedPreferences preferences = preferences(context);
        return preferences == null ? null : preferences.getString(key, null);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences preferences = preferences(context);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * The device UUID: made once (32 hex digits, a random UUID without its hyphens), stored, and
     * returned unchanged from then on. Null without a context.
     */
    public static synchronized String getDeviceUUID(Context context) {
        if (context == null) {
            return null;
        }
        String uuid = get(context, KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            put(context, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Same value as getDeviceUUID; MiitHelper calls it to make sure the UUID exists before it
     * reports.
     */
    public static String getDeviceUUID_v2(Context context) {
        return getDeviceUUID(context);
    }

    /**
     * The analytics device id: the advertising id when there is one, else the AppsFlyer id, else
     * the device UUID.
     */
    public static String getDfgaUdid(Context context, String adId, String afId) {
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        if (!TextUtils.isEmpty(afId)) {
            return afId;
        }
        return getDeviceUUID(context);
    }

    public static void setCoreMiitErrorCode(Context context, String errorCode) {
        put(context, KEY_MIIT_ERROR_CODE, errorCode);
    }

    public static String getCoreMiitErrorCode(Context context) {
        return get(context, KEY_MIIT_ERROR_CODE);
    }

    public static void setMiitOAID(Context context, String oaid) {
        put(context, KEY_MIIT_OAID, oaid);
    }

    public static String getMiitOAID(Context context) {
        return get(context, KEY_MIIT_OAID);
    }

    public static void setMiitVAID(Context context, String vaid) {
        put(context, KEY_MIIT_VAID, vaid);
    }

    public static String getMiitVAID(Context context) {
        return get(context, KEY_MIIT_VAID);
    }

    public static void setMiitAAID(Context context, String aaid) {
        put(context, KEY_MIIT_AAID, aaid);
    }

    public static String getMiitAAID(Context context) {
        return get(context, KEY_MIIT_AAID);
    }
}
