/*
 * Declares the recording calls the SDK makes around game resources and role lifecycle. These are
 * init, progress reports for resource decoding, asset updates, server lists and resource requests,
 * and role level-up, login, logout and login-error events. GameRecordImpl implements each call by
 * sending to DfgaPlatform, AdManager or both.
 */
package com.tortatix.pwrdsdk_lib.moudle.record.recorder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brimemex.framework.base.device.MiitSDKListener;

import java.util.Map;

public interface Recorder {

    void init(Context context, @NonNull MiitSDKListener miitSDKListener);

    void recordEvent(Context context, String event, Map<String, String> eventDataMap);

    /**
     * In GameRecordImpl the result argument of these progress calls is read as begin, success or
     * error. Other non-empty values are logged and still sent, and an empty one is ignored.
     */
    void recordResDecode(Context context, String result, String errorInfo);

    void recordUpdateAsset(Context context, String result, String url, String errorDescription, String errorReason);

    void recordLevelUp(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel);

    void recordRoleLoginWithIp(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port);

    /**
     * When registerRole is true, both login events carry auto set to 1.
     */
    void recordRoleLoginAuto(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port, boolean registerRole);

    void recordServerList(Context context, String result, String url, String errorDesc, String errorReason);

    void recordRoleLogout(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel);

    void recordLoginError(Context context, String userId, String roleId, String serverId, String vipLevel, String roleLevel, String ipAddress, String port);

    void recordResRequest(Context context, String result, String domain, String errorDesc, String errorReason);
}
