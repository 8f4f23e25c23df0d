/*
 * Sends ad and attribution events through the AdManager singleton. initAdSdk configures AdManager
 * from config values and the device id. The record methods build small maps and route them through
 * recordEventWithVersion, which adds versionCode and calls trackEvent. The two revenue methods
 * skip that path and call trackPurchase or trackRevenue directly, so their maps carry no
 * versionCode.
 */
package com.tortatix.pwrdsdk_lib.moudle.record.recorder2;

import com.tortatix.pwrdsdk_ad.AdManager;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import sdk.base.lib.AppContextProvider;
import sdk.base.lib.res.ConfigUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件记录（af）
 */
public class AdEventSender implements EventSender {

    @Override
    public void initAdSdk() {
        // The chain pairs af_dev_key with the device id, reads facebook_app_id on its own, and
        // ends with apply(); every value is read from the application context on each call.
        AdManager.getInstance().getBuilder().init(AppContextProvider.getContext()).enableAppsFlyer(ConfigUtils.getConfigValue(AppContextProvider.getContext(), "af_dev_key"), DeviceInfoUtil.getDeviceId(AppContextProvider.getContext())).enableFacebook(ConfigUtils.getConfigValue(AppContextProvider.getContext(), "facebook_app_id")).apply();
        // Debug output is switched on after apply() on every init, with no check of any build or
        // config flag.
        AdManager.getInstance().setDebugEnabled(true);
        AdManager.getInstance().setLogTag("AcmeKit");
    }

    @Override
    public void recordOpen() {
        Map<String, Object> map = new HashMap<>(2);
        // The event key is repeated in the payload as a flag of 1; recordNewLogin and recordLogin
        // do the same next to uid.
        map.put("open", 1);
        recordEventWithVersion("open", map);
    }

    @Override
    public void recordEventRaw(String event, Map<String, Object> map) {
        // Despite the name, this adds versionCode just like recordEventWithVersion and writes it
        // into the caller's map.
        recordEventWithVersion(event, map);
    }

    @Override
    public void recordNewLogin(String uid) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("uid", uid);
        map.put("New_Login", 1);
        recordEventWithVersion("New_Login", map);
    }

    /**
     * amount and currency become trackPurchase's first two arguments and are not stored in the
     * map.
     */
    @Override
    public void recordFacebookPurchase(String uid, String roleId, String serverid, String amount, String currency) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverid);
        // Calls trackPurchase directly, so unlike the trackEvent path no versionCode is added.
        AdManager.getInstance().trackPurchase(amount, currency, map);
    }

    @Override
    public void recordLogin(String uid) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("uid", uid);
        map.put("Login", 1);
        recordEventWithVersion("Login", map);
    }

    @Override
    public void recordEventWithVersion(String event, Map<String, Object> map) {
        // A null map is replaced. Otherwise versionCode goes into the caller's own map, replacing
        // any versionCode already there, and is stored as getVersionCode returns it rather than as
        // a string.
        if (map == null) {
            map = new HashMap<>(1);
        }
        map.put("versionCode", DeviceInfoUtil.getVersionCode(AppContextProvider.getContext()));
        AdManager.getInstance().trackEvent(event, map);
    }

    /**
     * amount and currency become trackRevenue's first two arguments, not map entries.
     */
    @Override
    public void recordAppsFlyerRevenue(String uid, String roleId, String serverid, String amount, String currency) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverid);
        // Like recordFacebookPurchase, this skips recordEventWithVersion, so no versionCode is
        // sent.
        AdManager.getInstance().trackRevenue(amount, currency, map);
    }

    @Override
    public void recordFirstPay(String uid, String roleId, String serverid) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverid);
        recordEventWithVersion("First_pay", map);
    }

    @Override
    public void recordLoginWithParams(String event, Map<String, String> map) {
        // The string map is copied into a new object map, so the caller's map is left unchanged.
        // When a user is logged in, the session uid overwrites any uid the caller supplied.
        Map<String, Object> loginMap;
        if (null == map) {
            loginMap = new HashMap<>();
        } else {
            loginMap = new HashMap<>(map);
        }
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (userInfo != null) {
            loginMap.put("uid", userInfo.getUid());
        }
        recordEventWithVersion(event, loginMap);
    }
}
