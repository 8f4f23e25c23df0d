/*
 * Static switches: setDebugMode sets SdkConfigChecker's static showErrorDialogs flag, and the
 * other two turn on Logger debug output or set DebugConfig's log flag.
 */
package com.tortatix.pwrdsdk_lib.account;

import sdk.base.lib.util.DebugConfig;
import sdk.base.lib.util.Logger;

import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;

public class SettingsApi {

  public static void setDebugMode(boolean debug) {
    SdkConfigChecker.showErrorDialogs = debug;
  }

  public static void enableLogging() {
    Logger.setDebug(true);
  }

  public static void setLogEnabled(boolean logEnable) {
    DebugConfig.setLogEnabled(logEnable);
  }
}
