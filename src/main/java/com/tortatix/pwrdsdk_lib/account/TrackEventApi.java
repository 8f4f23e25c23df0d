/*
 * Forwards game analytics events to the GameRecord recorders. Each method passes
 * SdkConfigChecker.checkGameInitialized with its own tag. The role events also need a logged-in
 * user from SdkSessionState and pass that user's uid on; without a user they log an error and drop
 * the event. The asset, resource, server-list and custom events need no login, and trackAdEvent is
 * gated only by the init-finished flag.
 */
package com.tortatix.pwrdsdk_lib.account;

import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Context;

import com.tortatix.pwrdsdk_lib.aihelp.AIHelpPlatform;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;

import java.util.HashMap;
import java.util.Map;

public class TrackEventApi {

  public static void trackRoleCreate(Context context, String serverId, String serverName,
      String roleId, String roleName, String levelName, String extraJsonParam) {
    if (!SdkConfigChecker.checkGameInitialized(context, "trackEventRoleCreate")) {
      return;
    }
    // Without a session user, the event is dropped after logging rather than queued.
    if (getCurrentUser() == null) {
      Logger.error("---RecordPlatform---must call after login");
      return;
    }
    GameRecord.getRecorder()
        .recordRoleLoginWithIp(context, getCurrentUser().getUid(), serverId, serverName, roleId, roleName,
            levelName, extraJsonParam);
  }

  public static void trackRoleLogin(Context context, String serverId, String serverName,
      String roleId, String roleName, String levelName, String extraJsonParam) {
    if (!SdkConfigChecker.checkGameInitialized(context, "trackEventRoleLogin")) {
      return;
    }
    if (getCurrentUser() == null) {
      Logger.error("---RecordPlatform---must call after login");
      return;
    }
    // context must be an Activity, because this cast throws ClassCastException for any other
    // Context. The help platform init runs before the login record, with an empty third argument.
    AIHelpPlatform.initIfConfigured((Activity) context, getCurrentUser().getUid(), "");
    GameRecord.getRecorder()
        .recordRoleLoginAuto(context, getCurrentUser().getUid(), serverId, serverName, roleId, roleName,
            levelName, extraJsonParam, false);
  }

  public static void trackRoleLoginError(Context context, String serverId, String serverName,
      String roleId, String roleName, String levelName, String extraJsonParam) {
    if (!SdkConfigChecker.checkGameInitialized(context, "trackEventRoleLoginError")) {
      return;
    }
    if (getCurrentUser() == null) {
      Logger.error("---RecordPlatform---must call after login");
      return;
    }
    GameRecord.getRecorder()
        .recordLoginError(context, getCurrentUser().getUid(), serverId, serverName, roleId,
            roleName, levelName, extraJsonParam);
  }

  public static void trackRoleLogout(Context context, String serverId, String serverName,
      String roleId, String roleName) {
    if (!SdkConfigChecker.checkGameInitialized(context, "trackEventRoleLogout")) {
      return;
    }
    // Logout needs a logged-in user too, so a logout tracked after the session user is gone is
    // dropped.
    if (getCurrentUser() == null) {
      Logger.error("---RecordPlatform---must call after login");
      return;
    }
    GameRecord.getRecorder()
        .recordRoleLogout(context, getCurrentUser().getUid(), serverId, serverName, roleId, roleName);
  }

  public static void updateGameAsset(Context context, String assetId, String assetName,
      String assetAmount) {
    if (!SdkConfigChecker.checkGameInitialized(context, "tortatixGameUpdateAssetEvent")) {
      return;
    }

    // The third text argument is fixed to an empty string, and assetAmount is passed as a string
    // without parsing.
    GameRecord.getRecorder()
        .recordUpdateAsset(context, assetId, assetName, "", assetAmount);
  }

  public static void trackRoleUpdate(Context context, String serverId, String serverName,
      String roleId, String roleName) {
    if (!SdkConfigChecker.checkGameInitialized(context, "trackEventRoleUpdate")) {
      return;
    }
    if (getCurrentUser() == null) {
      Logger.error("---RecordPlatform---must call after login");
      return;
    }
    GameRecord.getRecorder()
        .recordLevelUp(context, getCurrentUser().getUid(), serverId, serverName, roleId, roleName);
  }

  /**
   * There is no context and no init check. isInitFinished alone gates the event, and a failed
   * check drops it after logging.
   */
  public static void trackAdEvent(String eventName, HashMap<String, Object> map) {
    if (!SdkSessionState.getInstance().isInitFinished()) {
      Logger.error("---RecordPlatform---trackEventAD must call after init callback");
      return;
    }

    // The map is handed on as given, and its values may be any Object.
    GameRecord.getAdEventSender().recordEventRaw(eventName, map);
  }

  public static void trackResRequest(Context context, String assetId, String assetName,
      String assetAmount) {
    if (!SdkConfigChecker.checkGameInitialized(context, "tortatixGameResReqEvent")) {
      return;
    }
    // As in updateGameAsset, the third argument is an empty string and the amount stays a string.
    GameRecord.getRecorder()
        .recordResRequest(context, assetId, assetName, "", assetAmount);
  }

  public static void trackEvent(Context context, String eventName, Map<String, String> params) {
    if (!SdkConfigChecker.checkGameInitialized(context, "tortatixTrackEvent")) {
      return;
    }
    // No login is needed here, so this event is recorded even before a user exists.
    GameRecord.getRecorder().recordEvent(context, eventName, params);
  }

  public static void trackResDecode(Context context, String assetId, String assetName) {
    if (!SdkConfigChecker.checkGameInitialized(context, "tortatixGameResDecEvent")) {
      return;
    }
    GameRecord.getRecorder().recordResDecode(context, assetId, assetName);
  }

  public static void trackServerList(Context context, String assetId, String assetName,
      String assetAmount) {
    if (!SdkConfigChecker.checkGameInitialized(context, "tortatixGameGetServerListEvent")) {
      return;
    }
    // This uses the same argument pattern as updateGameAsset, with an empty third argument.
    GameRecord.getRecorder()
        .recordServerList(context, assetId, assetName, "", assetAmount);
  }

  /**
   * This may return null, which every role method tests for before reading the uid.
   */
  static UserInfo getCurrentUser() {
    return SdkSessionState.getInstance().getUserInfo();
  }
}
