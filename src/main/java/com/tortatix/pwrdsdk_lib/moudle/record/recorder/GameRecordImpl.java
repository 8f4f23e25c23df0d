/*
 * Turns game lifecycle calls into analytics traffic on two channels: resource and server-list
 * progress, role creation, login, level-up, logout and login errors. uploadEvent sends string maps
 * to DfgaPlatform under task id 3, and sendAdEvent passes object maps to AdManager.trackEvent;
 * both add a versionCode entry first. Role methods also write the current role, server, level and
 * address into the shared GameInfo held by SdkSessionState. A string set in SpHelper remembers
 * which user, role and server combinations already produced a create-role event. init configures
 * DfgaPlatform with the same task id 3 that every later DfgaPlatform call passes.
 */
package com.tortatix.pwrdsdk_lib.moudle.record.recorder;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brimemex.framework.base.device.MiitSDKListener;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.pwrdsdk_ad.AdManager;
import com.tortatix.pwrdsdk_lib.pay.GatewayPayType;
import com.tortatix.pwrdsdk_lib.bean.GameInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import org.apache.commons.validator.routines.InetAddressValidator;
import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameRecordImpl implements Recorder {

    @Override
    public void init(Context context, @NonNull MiitSDKListener miitSDKListener) {
        // appId is read from the SDK config as text, and the same number fills both the app id and
        // the one-app id. A missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException, so init stops before DfgaPlatform is configured.
        int appId = Integer.parseInt(ConfigUtils.getConfigValue(context, "appId"));
        // Channel id and media id both take the gateway pay type, and platform takes its code. The
        // ad and af ids are read from SpHelper at this moment, so values stored after init are not
        // in this configuration.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(3)
                .setAppId(appId)
                .setOneAppId(appId)
                .setChannelId(GatewayPayType.getGatewayPayType(context))
                .setPlatform(GatewayPayType.getGatewayPayTypeCode(context))
                .setMediaId(GatewayPayType.getGatewayPayType(context))
               .setTaskVersion(DeviceInfoUtil.getVersionName(context))
               .setAccessType(AccessType.OVERSEA)
               .setAdId(SpHelper.getString("preference_param_advertising_id"))
               .setAfId(SpHelper.getString("preference_param_appsflyer_id"))
                .setMiitSDKListener(miitSDKListener::onMiitSDKFinishValidation)
                .setDebugMode(Logger.isDebug());
        DfgaPlatform.getInstance().initAppInfo(context, builder.builder());
    }

    @Override
    public void recordEvent(Context context, String event, Map<String, String> eventDataMap) {
        // Events that match the update-asset, server-list, resource-request or resource-decode
        // checks are dropped here; only the rest are uploaded.
        if (SdkConfigChecker.checkAssetUpdateEvent(context, event)) {
            return;
        }
        if (SdkConfigChecker.checkServerListEvent(context, event)) {
            return;
        }
        if (SdkConfigChecker.checkResReqEvent(context, event)) {
            return;
        }
        if (SdkConfigChecker.checkResDecEvent(context, event)) {
            return;
        }
        // Only events that passed all four checks arrive here. uploadEvent puts versionCode into
        // eventDataMap itself, so the caller's map must accept put.
        uploadEvent(event, eventDataMap);
    }

    @Override
    public void recordResDecode(Context context, String result, String errorInfo) {
        recordResDecEvent(context, result, errorInfo);
    }

    @Override
    public void recordUpdateAsset(Context context, String result, String url, String errorDescription, String errorReason) {
        handleUpdateAsset(context, result, url, errorDescription, errorReason);
    }

    @Override
    public void recordLevelUp(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel) {
        String formatRoleLevel;
        // Pads the level to at least two characters for the ad event name: null or empty gives
        // Level00, 5 gives Level05, 12 stays Level12 and 123 gives Level123. The unpadded level is
        // what goes into the maps and GameInfo.
        if (TextUtils.isEmpty(roleLevel)) {
            formatRoleLevel = "00";
        } else if (roleLevel.length() < 2) {
            formatRoleLevel = "0" + roleLevel;
        } else {
            formatRoleLevel = roleLevel;
        }
        // Passing empty ip and port leaves the stored address in GameInfo untouched, because
        // updateGameInfo writes only non-empty address values.
        updateGameInfo(roleId, serverId, vipLevel, roleLevel, "", "");
        sendLevelEvent(userId, roleId, serverId, vipLevel, roleLevel, formatRoleLevel);
        sendRoleUpdate(userId, roleId, serverId, vipLevel, roleLevel);
    }

    @Override
    public void recordRoleLoginWithIp(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port) {
        updateGameInfo(roleId, serverId, vipLevel, roleLevel, ipAddress, port);
        // checkRoleCreated also records the role. So only the first login for a user, role and
        // server triple sends Create_role on both channels and then a login with auto unset; later
        // calls send nothing beyond the GameInfo update. A role with any empty id is never
        // recorded, so it takes this branch on every call.
        if (!checkRoleCreated(userId, roleId, serverId)) {
            sendCreateRoleEvent(userId, roleId, serverId, vipLevel, roleLevel);
            sendCreateRoleSdk(context, userId, roleId, serverId, vipLevel, roleLevel, ipAddress, port);
            recordRoleLoginAuto(context, userId, roleId, serverId, vipLevel, roleLevel, ipAddress, port, false);
        }
    }

    @Override
    public void recordRoleLoginAuto(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port, boolean registerRole) {
        updateGameInfo(roleId, serverId, vipLevel, roleLevel, ipAddress, port);
        sendRoleLoginEvent(userId, roleId, serverId, vipLevel, roleLevel, ipAddress, port, registerRole);
        sendRoleLoginSdk(userId, roleId, serverId, vipLevel, roleLevel, ipAddress, port, registerRole);
        // The login reaches DfgaPlatform last, after the ad RoleLogin and the roleLoginSDK upload,
        // with the address formatted by buildDomain.
        DfgaPlatform.getInstance().gameLoginCorrect(context, 3, buildDomain(ipAddress, port));
    }

    @Override
    public void recordServerList(Context context, String result, String url, String errorDesc, String errorReason) {
        handleServerList(context, result, url, errorDesc, errorReason);
    }

    @Override
    public void recordRoleLogout(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel) {
        // The nulls clear role, server, vip and level in GameInfo. Ip and port keep their last
        // values because updateGameInfo skips null addresses.
        updateGameInfo(null, null, null, null, null, null);
        sendRoleLogoutEvent(userId, roleId, serverId, vipLevel, roleLevel);
        sendRoleLogoutSdk(userId, roleId, serverId, vipLevel, roleLevel);
    }

    @Override
    public void recordLoginError(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port) {
        // Unlike the login paths, a login error leaves GameInfo unchanged. The ad event and the
        // upload both use the name roleLoginErrorSDK, and DfgaPlatform gets an empty description
        // and reason.
        sendRoleLoginErrorEvent(userId, roleId, serverId, vipLevel, roleLevel, ipAddress, port);
        sendRoleLoginErrorSdk(userId, roleId, serverId, vipLevel, roleLevel, ipAddress, port);
        DfgaPlatform.getInstance().gameLoginError(context, 3, buildDomain(ipAddress, port), "", "");
    }

    @Override
    public void recordResRequest(Context context, String result, String domain, String errorDesc, String errorReason) {
        handleResRequest(context, result, domain, errorDesc, errorReason);
    }

    private void recordResDecEvent(Context context, String result, String errorInfo) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Maps the begin, success and error states to gameResDec event names. Any other non-empty
        // state is logged and still uploaded under its own text, so a state of retry goes out as
        // an event named retry.
        switch (result) {
            case "begin":
                result = "gameResDecBegin";
                break;
            case "success":
                result = "gameResDecSuccess";
                break;
            case "error":
                result = "gameResDecError";
                break;
            default:
                Logger.error("dfgaGameResDecEvent unknown state : " + result);
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("error", errorInfo);
        // Decode events pass no URL check and are uploaded with errorInfo under the error key,
        // even when it is null.
        uploadEvent(result, map);
    }

    private void handleResRequest(Context context, String result, String domain, String errorDesc, String errorReason) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        switch (result) {
            case "begin":
                result = "gameResReqBegin";
                break;
            case "success":
                result = "gameResReqSuccess";
                break;
            case "error":
                result = "gameResReqError";
                break;
            default:
                Logger.error("tortatixGameResReqEvent unknown state : " + result);
        }
        // After the state mapping, checkResReqEventUrl decides from the mapped name and the domain
        // whether anything is reported. When it returns false, neither DfgaPlatform nor the upload
        // sees the event.
        if (!SdkConfigChecker.checkResReqEventUrl(context, result, domain)) {
            return;
        }
        // Errors also go to gameUpdateError, with a null domain turned into an empty string. This
        // call uses the application context, not the one passed in.
        if ("gameResReqError".equals(result)) {
            DfgaPlatform.getInstance().gameUpdateError(AppContextProvider.getContext(), 3, emptyIfNull(domain), errorDesc, errorReason);
        }
        Map<String, String> map = new HashMap<>(3);
        map.put("url", domain);
        // errorDesc reaches only gameUpdateError; the uploaded map carries the url and
        // errorReason.
        map.put("error", errorReason);
        uploadEvent(result, map);
    }

    /**
     * Same flow as handleResRequest, but gated by checkEventUrl, and the error path hands the
     * caller's context to gameUpdateError.
     */
    private void handleUpdateAsset(Context context, String result, String url, String errorDescription, String errorReason) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        switch (result) {
            case "begin":
                result = "gameUpdateAssetBegin";
                break;
            case "success":
                result = "gameUpdateAssetSuccess";
                break;
            case "error":
                result = "gameUpdateAssetError";
                break;
            default:
                Logger.error("dfgaGameUpdateAssetEvent unknown state : " + result);
        }
        if (!SdkConfigChecker.checkEventUrl(context, result, url)) {
            return;
        }
        if ("gameUpdateAssetError".equals(result)) {
            DfgaPlatform.getInstance().gameUpdateError(context, 3, emptyIfNull(url), errorDescription, errorReason);
        }
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("error", errorReason);
        uploadEvent(result, map);
    }

    /**
     * Server-list progress follows the update-asset flow, including the checkEventUrl gate, and a
     * failed list fetch is also reported through gameUpdateError.
     */
    private void handleServerList(Context context, String result, String url, String errorDesc, String errorReason) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        switch (result) {
            case "begin":
                result = "gameGetServerListBegin";
                break;
            case "success":
                result = "gameGetServerListSuccess";
                break;
            case "error":
                result = "gameGetServerListError";
                break;
            default:
                Logger.error("dfgaGameGetServerListEvent unknown state : " + result);
        }
        if (!SdkConfigChecker.checkEventUrl(context, result, url)) {
            return;
        }
        if ("gameGetServerListError".equals(result)) {
            DfgaPlatform.getInstance().gameUpdateError(context, 3, emptyIfNull(url), errorDesc, errorReason);
        }
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("error", errorReason);
        uploadEvent(result, map);
    }

    private void sendRoleUpdate(String userId, String roleId, String serverId, String vipLevel, String roleLevel) {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        uploadEvent("roleUpdateSDK", map);
    }

    /**
     * Public, unlike the other senders. The auto key is set to 1 only when registerRole is true
     * and is absent otherwise.
     */
    public void sendRoleLoginSdk(String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port, boolean registerRole) {
        Map<String, String> map = new HashMap<>(9);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("level", roleLevel);
        map.put("vip", vipLevel);
        map.put("ip", ipAddress);
        map.put("port", port);
        if (registerRole) {
            map.put("auto", "1");
        }
        uploadEvent("roleLoginSDK", map);
    }

    private void sendRoleLoginErrorSdk(String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port) {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        map.put("ip", ipAddress);
        map.put("port", port);
        uploadEvent("roleLoginErrorSDK", map);
    }

    private void sendRoleLogoutSdk(String userId, String roleId, String serverId, String vipLevel, String roleLevel) {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        uploadEvent("roleLogoutSDK", map);
    }

    /**
     * Ad-channel maps are typed Object so that sendAdEvent can add versionCode as a raw value
     * rather than as text.
     */
    private void sendRoleLogoutEvent(String userId, String roleId, String serverId, String vipLevel, String roleLevel) {
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        sendAdEvent("RoleLogout", map);
    }

    private void sendCreateRoleSdk(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port) {
        Map<String, String> map = new HashMap<>(8);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        map.put("ip", ipAddress);
        map.put("port", port);
        uploadEvent("Create_role", map);
    }

    private void sendLevelEvent(String userId, String roleId, String serverId, String vipLevel, String roleLevel, String formatRoleLevel) {
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        sendAdEvent("Level" + formatRoleLevel, map);
    }

    private void sendRoleLoginEvent(String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port, boolean registerRole) {
        HashMap<String, Object> map = new HashMap<>(9);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        map.put("ip", ipAddress);
        map.put("port", port);
        if (registerRole) {
            map.put("auto", "1");
        }
        sendAdEvent("RoleLogin", map);
    }

    private void sendCreateRoleEvent(String userId, String roleId, String serverId, String vipLevel, String roleLevel) {
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        sendAdEvent("Create_role", map);
    }

    private void sendRoleLoginErrorEvent(String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port) {
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", userId);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vipLevel);
        map.put("level", roleLevel);
        map.put("ip", ipAddress);
        map.put("port", port);
        sendAdEvent("roleLoginErrorSDK", map);
    }

    /**
     * A role counts as valid only when the user, role and server ids are all non-empty.
     * checkRoleCreated never stores an invalid role and always reports it as not created.
     */
    private boolean isValidRole(String userId, String roleId, String serverId) {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(serverId);
    }

    // Remembers created roles so create-role events go out once per user, role and server.
    private boolean checkRoleCreated(String userId, String roleId, String serverId) {
        String key = "preference_param_role_create_msg";
        Set<String> set = null;
        Set<String> srcSet = SpHelper.getStringSet(key);
        if (srcSet != null) {
            // Works on a copy of the stored set and writes back a whole new set, rather than
            // changing the set SpHelper returned.
            set = new HashSet<>(srcSet);
        }
        boolean created = false;
        // With nothing stored yet, a valid role is saved and the method still returns false, so
        // the first role ever seen counts as new.
        if (set == null) {
            if (isValidRole(userId, roleId, serverId)) {
                set = new HashSet<>(1);
                set.add(buildRoleKey(userId, roleId, serverId));
                SpHelper.putStringSet(key, set);
            }
        } else {
            if (isValidRole(userId, roleId, serverId)) {
                created = set.contains(buildRoleKey(userId, roleId, serverId));
                if (!created) {
                    // Caps the history: a set already holding 41 keys is emptied before the new
                    // key goes in, so storage never exceeds 41 keys. For example, 40 stored plus
                    // one new role gives 41, and the next new role clears the set down to 1. Roles
                    // seen before a reset count as new again.
                    if (set.size() > 40) {
                        set.clear();
                    }
                    set.add(buildRoleKey(userId, roleId, serverId));
                    SpHelper.putStringSet(key, set);
                }
            }
        }
        Logger.debug("---GameRecordImpl---hasCalledRoleCreate : " + created);
        return created;
    }

    private void sendAdEvent(String event, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>(1);
        }
        // The raw version code from DeviceInfoUtil goes into the caller's map, replacing any
        // versionCode already there. A null map is swapped for a fresh one first.
        params.put("versionCode", DeviceInfoUtil.getVersionCode(AppContextProvider.getContext()));
        AdManager.getInstance().trackEvent(event, params);
    }

    private void uploadEvent(String event, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>(1);
        }
        // Same version code, but as text because this map is String-valued. It overwrites any
        // versionCode the caller supplied.
        params.put("versionCode", String.valueOf(DeviceInfoUtil.getVersionCode(AppContextProvider.getContext())));
        Logger.debug("---GameRecordImpl---tortatix event name: " + event + ", params : " + params);
        DfgaPlatform.getInstance().uploadEvent(AppContextProvider.getContext(), 3, event, params);
    }

    /**
     * Joins the three ids with commas, so u1, r2 and s3 become u1,r2,s3.
     */
    private String buildRoleKey(String userId, String roleId, String serverId) {
        return userId + "," + roleId + "," + serverId;
    }

    private void updateGameInfo(String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port) {
        // Role, server, vip and level are always overwritten, even with null or empty values. Ip
        // and port change only for non-empty input, so the last known address outlives logouts and
        // level-ups.
        GameInfo gameInfo = SdkSessionState.getInstance().getGameInfo();
        gameInfo.setRoleId(roleId);
        gameInfo.setServerId(serverId);
        gameInfo.setVip(vipLevel);
        gameInfo.setLevel(roleLevel);
        if (ipAddress != null && !ipAddress.isEmpty()) {
            gameInfo.setIp(ipAddress);
        }
        if (port != null && !port.isEmpty()) {
            gameInfo.setPort(port);
        }
    }

    private static String buildDomain(String ipAddress, String port) {
        String domain;
        InetAddressValidator inetAddressValidator = InetAddressValidator.getInstance();
        if (inetAddressValidator.isValidInet6Address(ipAddress)) {
            domain = "[" + ipAddress + "]:" + port;
        } else {
            domain = ipAddress + ":" + port;
        }
        Logger.debug("---GameRecordImpl---getDomainForDFGA = " + domain);
        return domain;
    }

    private String emptyIfNull(String originString) {
        return originString == null ? "" : originString;
    }
}
