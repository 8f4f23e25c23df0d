/*
 * Hooks that the host game forwards from its Android activity lifecycle into the SDK. Activity
 * results fan out to the share, login and payment helpers. New or resumed intents are parsed for a
 * deep-link event, which is recorded at once after initialization or parked in SdkSessionState
 * until then. init resets the session singleton, cancels requests tagged with the context's string
 * form, and releases the web bridge SDK.
 */
package com.tortatix.pwrdsdk_lib.account;

import sdk.base.lib.net.RequestManager;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tortatix.pwrdsdk_lib.aihelp.PayAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.param_bean.RecordEvent;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.utils.DeepLinkUtil;
import com.tortatix.pwrdsdk_login.ThirdLoginManager;
import com.tortatix.pwrdsdk_share.ThirdShareManager;

public class LifecycleApi {

  public static void onActivityResult(
      Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    // All three handlers get every result in this order, with no filtering by request code here.
    ThirdShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    ThirdLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    PayAssistPlatform.activityResult(activity, requestCode, resultCode, data);
  }

  public static void onDestroy(Context context) {
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    handleIntentEvent(activity, intent);
  }

  public static void onPause(Context context) {
    // The session pause is recorded only after init has finished, but restartPlatform runs on
    // every pause regardless.
    if (SdkSessionState.getInstance().isInitFinished()) {
      GameRecord.getEventStore().recordSessionPause();
    }
    GameRecord.getEventStore().restartPlatform();
  }

  public static void onAppExit() {
    Logger.flush();
  }

  public static void init(Context context) {
    // The session is reset first. The cancel tag is context.toString(), so only requests
    // registered under that same string are affected.
    SdkSessionState.getInstance().clearInstance();
    RequestManager.getInstance().cancel(context.toString());
    ActivitySdkManager.releaseSdk();
  }

  public static void onResumeIntent(Activity activity, Intent intent) {
    handleIntentEvent(activity, intent);
  }

  private static void handleIntentEvent(Activity activity, Intent intent) {
    // A null result means the intent held no deep-link event, and nothing is recorded or stored.
    RecordEvent recordEvent =
        DeepLinkUtil.parseDeepLinkEvent(activity, intent);
    if (recordEvent != null) {
      if (SdkSessionState.getInstance().isInitFinished()) {
        // The same event name and params go to both the ad event sender and the event store.
        GameRecord.getAdEventSender()
            .recordLoginWithParams(recordEvent.getEventName(), recordEvent.getParams());
        GameRecord.getEventStore()
            .recordEventWithUid(recordEvent.getEventName(), recordEvent.getParams());
      } else {
        // kept until initialization has finished
        SdkSessionState
            .getInstance()
            .setRecordEvent(recordEvent);
      }
    }
  }
}
