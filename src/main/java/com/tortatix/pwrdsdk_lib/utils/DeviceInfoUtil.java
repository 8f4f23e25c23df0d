/*
 * Reads the host app's version code and name from the package manager, the OS release and device
 * model, and device identifiers. It also encrypts and decrypts text with a per-install key kept in
 * SpHelper preferences. getDeviceId prefers the platform key held in SdkSessionState, then a
 * stored unique id, then DeviceUtils. The encryption key is resolved lazily on first use and
 * persisted, so every later call takes the fast path in cryptWithDeviceKey.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.util.CipherHelper;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brimemex.framework.base.device.DeviceUtils;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import java.security.InvalidKeyException;
import java.util.UUID;

public class DeviceInfoUtil {

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号，获取失败返回0
     */
    public static long getVersionCode(Context context) {
        // Stays 0 when the package lookup throws, so callers see 0 as "unknown" rather than an
        // exception.
        long version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long code also carries the major version in its high 32 bits; older
            // platforms only expose the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = packageInfo.getLongVersionCode();
            } else {
                version = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("---PwrdDeviceUtil---" + e.getMessage());
        }
        return version;
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        // Returns null instead of throwing when the package info cannot be read.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.log("---PwrdDeviceUtil---" + e.getMessage());
        } catch (Exception e) {
            Logger.log("---PwrdDeviceUtil---" + e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取系统版本号
     */
    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备号。规则如下：
     * 1、获取SdkSessionState中保存的值，如果不为空则直接返回
     * 2、调用getUniqueDeviceId
     */
    public static String getDeviceId(Context context) {
        String platformKey;
        // A non-empty platform key from the session state takes precedence; only when it is null
        // or empty does resolution fall back to the stored or generated unique id.
        if (!TextUtils.isEmpty((platformKey = SdkSessionState.getInstance().getPlatformKey()))) {
            return platformKey;
        } else {
            return getUniqueDeviceId(context);
        }
    }

    /**
     * 获取android唯一标识
     *
     * @return CORE_DEVICE中保存的DeviceId
     */
    private static String getCoreDeviceUuid(Context context) {
        // Reads a private preference file separate from the SpHelper store; yields null when the
        // UUID entry was never written.
        SharedPreferences preference = context.getSharedPreferences("CORE_DEVICE",
                Context.MODE_PRIVATE);
        return preference.getString("CORE_DEVICE_UUID_NEW", null);
    }

    /**
     * 获取android唯一标识，策略如下：
     * 1、获取保存的UniqueDeviceId
     * 2、如果未保存UniqueDeviceId，则调用DeviceUtils.getDeviceUUID()
     *
     * @return android唯一标识
     */
    public static String getUniqueDeviceId(Context context) {
        // An empty stored value is treated the same as a missing one and falls through to
        // DeviceUtils.
        String uniqueDeviceId = SpHelper.getString("preference_param_unique_device_id");
        if (!TextUtils.isEmpty(uniqueDeviceId)) {
            return uniqueDeviceId;
        } else {
            return DeviceUtils.getDeviceUUID(context);
        }
    }

    /**
     * 获取dfgaUdid
     */
    public static String getDfgaUdid(Context context) {
        // Both ids may be null or empty if they were never stored; DeviceUtils receives them as
        // they are.
        String advertisingId = SpHelper.getString("preference_param_advertising_id");
        String appsFlyerId = SpHelper.getString("preference_param_appsflyer_id");
        return DeviceUtils.getDfgaUdid(context, advertisingId, appsFlyerId);
    }

    /**
     * aes密钥保存
     */
    private static void saveAesKeyUuid(String uuid) {
        SpHelper.putString("preference_param_aes_key_uuid", uuid);
    }

    /**
     * aes密钥获取
     *
     * @return uuid
     */
    private static String loadAesKeyUuid() {
        // Null when no key has been saved yet, which makes cryptWithDeviceKey take its
        // key-resolution path.
        return SpHelper.getStringOrDefault("preference_param_aes_key_uuid", null);
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 设备平台类型
     */
    public static int getPlatformType() {
        return 2;
    }

    /**
     * 使用device key加密
     *
     * @param text 需要加密的字符
     * @return 返回加密后的字符
     */
    public static String encryptWithDeviceKey(String text) {
        return cryptWithDeviceKey(text, false);
    }

    /**
     * 使用device key解密
     *
     * @param text 需要解密的字符
     * @return 返回解密后的字符
     */
    public static String decryptWithDeviceKey(String text) {
        return cryptWithDeviceKey(text, true);
    }

    /**
     * 对称加密
     *
     * @param isDecrypt true 为解密，false为加密
     */
    private static String cryptWithDeviceKey(String text, boolean isDecrypt) {
        String key;
        // Fast path: once a key has been persisted, it is used directly and nothing below runs.
        if (!TextUtils.isEmpty(key = loadAesKeyUuid())) {
            if (isDecrypt) {
                return CipherHelper.decrypt(text, key);
            } else {
                return CipherHelper.encrypt(text, key);
            }
        }

        // 尝试沿用CORE_DEVICE中的uuid作为密钥，不可用时生成新的密钥
        key = getCoreDeviceUuid(AppContextProvider.getContext());
        // The trial operation only tests whether the CORE_DEVICE uuid is usable as a key; its
        // result is discarded. Only InvalidKeyException marks the key as unusable.
        boolean hasExceptionCrypt = false;
        if (!TextUtils.isEmpty(key)) {
            try {
                if (isDecrypt) {
                    CipherHelper.decryptOrThrow(text, key);
                } else {
                    CipherHelper.encryptOrThrow(text, key);
                }
            } catch (InvalidKeyException invalidKeyException) {
                hasExceptionCrypt = true;
                Logger.log("---PwrdDeviceUtil--- aesByUUID msg : " + invalidKeyException.getMessage());
            }
        }
        if (hasExceptionCrypt || TextUtils.isEmpty(key)) {
            // A random UUID is 36 characters; removing its 4 hyphens leaves a 32-character hex
            // string used as the new key.
            key = UUID.randomUUID().toString().replace("-", "");
        }
        // The key is persisted before the real operation, so the next call takes the fast path
        // with this same key.
        saveAesKeyUuid(key);
        if (isDecrypt) {
            return CipherHelper.decrypt(text, key);
        } else {
            return CipherHelper.encrypt(text, key);
        }
    }
}
