/*
 * Static setters that write the platform key and network domains into the shared SdkSessionState
 * singleton, plus pass-throughs to PwrdSdkFacade for in-app web pages and to setCustomParams for
 * extra parameters. Each domain setter fetches the session's GameDomainConfig, normalizes the
 * input through ConvertDomainUtil, logs it, and writes it onto that same config object, so only
 * reads made after the call see the new values. setGameDomains also stores a non-empty main
 * domain, encrypted with a device key, through SpHelper under a preference key.
 */
package com.tortatix.pwrdsdk_lib.account;

import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.aihelp.AIHelpPlatform;
import com.tortatix.pwrdsdk_lib.bean.ActivityBean;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.utils.ConvertDomainUtil;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DomainConfigApi {

  /**
   * The key is held only in the session singleton; nothing in this method writes it to storage.
   */
  public static void setPlatformKey(String key) {
    SdkSessionState.getInstance().setPlatformKey(key);
  }

  public static void setGateWayDomain(String gateWayDomain, List<String> gameAssistDomains) {
    GameDomainConfig domainConfig = SdkSessionState.getInstance().getDomainConfig();
    // The gateway domain goes through the slash variant of the converter, while the game domains
    // in setGameDomains use convertDomain and convertDomains.
    gateWayDomain = ConvertDomainUtil.convertDomainWithSlash(gateWayDomain);
    Logger.debug("---------HidePlatform----------GateWayDomain: " + gateWayDomain);
    domainConfig.setGateWayDomain(gateWayDomain);
  }

  public static void setGameDomains(String gameDomain, List<String> gameAssistDomains) {
    GameDomainConfig domainConfig = SdkSessionState.getInstance().getDomainConfig();
    gameDomain = ConvertDomainUtil.convertDomain(gameDomain);
    gameAssistDomains = ConvertDomainUtil.convertDomains(gameAssistDomains);
    Logger.debug("---------HidePlatform----------gameDomain: " + gameDomain);
    Logger.debug("---------HidePlatform----------gameAssistDomains: " + gameAssistDomains);
    domainConfig.setGameMainDomain(gameDomain);
    domainConfig.setGameAssistDomains(gameAssistDomains);
    // Only a non-empty main domain is stored, since TextUtils.isEmpty is true for both null and
    // "". An empty or null argument therefore leaves any earlier stored value in place, even
    // though the in-memory config above was already overwritten.
    if (!TextUtils.isEmpty(gameDomain)) {
      // The value is encrypted with the device-bound key before it goes to SpHelper, not stored as
      // plain text.
      SpHelper.putString(
          "preference_param_game_main_domain", DeviceInfoUtil.encryptWithDeviceKey(gameDomain));
    }
  }

  public static void setDfgaDomains(String clientLogDomain, String[] logxDomain) {
    GameDomainConfig domainConfig =
        SdkSessionState.getInstance().getDomainConfig();
    // Each call builds a fresh DfgaDomainConfig that replaces any earlier one, and the two log
    // lines read the values back through its getters.
    GameDomainConfig.DfgaDomainConfig dfgaDomainConfig =
        new GameDomainConfig.DfgaDomainConfig(clientLogDomain, logxDomain);
    Logger.debug(
        "---------HidePlatform----------clientLogDomain: "
            + dfgaDomainConfig.getClientLogDomain());
    Logger.debug(
        "---------HidePlatform----------logxDomains: "
            + Arrays.toString(dfgaDomainConfig.getLogxDomain()));
    domainConfig.setDfgaDomainConfig(dfgaDomainConfig);
  }

  /**
   * Forwards directly to PwrdSdkFacade, without an init or login check.
   */
  public static void openActivity(
      Activity activity, ActivityConfig.Builder builder, String url, boolean barState) {
    PwrdSdkFacade.openUrl(
        activity, builder, url, barState);
  }

  public static void openActivityDetail(Activity activity,
      ActivityConfig.Builder builder,
      RoleInfo roleInfo,
      ActivityBean activityBean,
      IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback activityDetailCallback,
      boolean usePopup) {
    // Like openActivity, this has no init or login check, and the callback and usePopup flag are
    // handed on unchanged.
    PwrdSdkFacade
        .getActivityDetails(activity, builder,
            roleInfo, activityBean, activityDetailCallback, usePopup);
  }

  public static void setExtraParams(Map<String, String> params) {
    // The map is passed straight on, with no copy or check here.
    AIHelpPlatform.setCustomParams(params);
  }
}
