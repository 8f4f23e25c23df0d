/*
 * Bridges a Unity game to the Android platform and to a login, payment, tracking and sharing SDK.
 * Unity calls the static jniCall with a function name and a parameter string. doCall wraps both in
 * a Message for the handler created in init, which passes them to onFuncCall. onFuncCall then runs
 * a long name-matching chain on the UI thread and forwards to one handler method per feature.
 * Results go back through UnityPlayer.UnitySendMessage to the AndroidHelper or PlatformListener
 * objects, either directly or inside unity3dCallback's JSON envelope. The static instance, the
 * static activity and the static role fields are shared state: init and the role handlers write
 * them, and the tracking, activity-page and static upload calls read them, so init must run before
 * any of these.
 */
package com.wm.shh.zx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.brimemex.pwm.R;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.pwim.UnityPlayerActivity;
import com.tortatix.pwim.notification.NotificationService;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKGamePlatform;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_share.factory.ShareObj;
import com.tortatix.pwrdsdk_share.factory.SharePlatformFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKService {
    /**
     * Message.what value that marks a queued Unity call; the handler built in init ignores
     * messages carrying any other value.
     */
    public static final int MSG_FUNC_CALL = 301;
    /**
     * Bundle key under which doCall stores the parameter string and the handler reads it back.
     */
    public final static String ParamJson = "paramJson";
    /**
     * Bundle key for the function name, paired with ParamJson both in doCall and in the handler.
     */
    public final static String FunctionName = "FunctionName";
    /**
     * Created in init on the thread that calls init and null until then, so doCall throws a
     * NullPointerException for any call that arrives before init has reached that point.
     */
    public Handler handler = null;
    /**
     * Set at the very start of init and used by the static jniCall to reach the live object; a
     * jniCall before init fails on the null reference.
     */
    public static SDKService instance;
    /**
     * Shared login identity: onAccountLogin writes userId and serverID; the role handlers and
     * roleEnterGame write serverName, serverID and roleId; OnRoleCreat and OnRoleLogin write
     * level. roleLogout and the activity-page methods read these fields.
     */
    public static String userId;
    public static String serverName = "";
    public static String serverID = "";
    public static String roleId = "";
    public static String level = "";
    /**
     * Holds the text after the first '#' of a ShowActivity parameter.
     */
    public static String roleinfo = "";
    public static final String TAG = "SDKService";
    /**
     * Obtained from the application context in init; IsWifiEnable treats a null manager as Wi-Fi
     * off.
     */
    private WifiManager mWifiManager;
    /**
     * Activity passed to init. SDK calls, dialogs, intents and permission checks in this class go
     * through it, and the static upload methods read it as well.
     */
    private static Activity unity3DActivity = null;
    private static final String COMMON_APPKEY = "YOUR_COMMON_APP_KEY";
    private static final int COMMON_APPID = 0;
    private static final String ACTIVITY_APPKEY = "YOUR_ACTIVITY_APP_KEY";
    private static final int ACTIVITY_APPID = 0;
    /**
     * Voice clip player. TheVoiceStartPlay replaces it and TheVoiceStopPlay sets it to null; the
     * other playback helpers return quietly while it is null.
     */
    private MediaPlayer mVoiceMediaPlayer = null;
    /**
     * Voice recorder. TheVoiceStartRecord creates a fresh one, and TheVoiceStopRecord stops,
     * releases and clears it.
     */
    private MediaRecorder mVoiceMediaRecorder = null;
    private boolean mIsVoiceRecording = false;
    private boolean mIsVoicePlaying = false;
    /**
     * Screen-recording recorder, created once in init on Lollipop and later; stopScreenRecord
     * resets it so initRecorder can configure it again for the next recording.
     */
    public MediaRecorder mediaRecorder;
    /**
     * File name of the current screen recording. initRecorder builds it from the clock, and
     * stopScreenRecord reuses it to register the same file.
     */
    private String videoName;
    /**
     * Real screen size in pixels, filled by getRealMetrics in init.
     */
    public DisplayMetrics metrics;
    public MediaProjectionManager mediaProjectionManager;

    /**
     * Public field that this class reads in createVirtualDisplay and stopScreenRecord but never
     * assigns; a caller must set it from the screen-capture consent result before startRecord.
     */
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /**
     * True from the moment beginScreenRecord launches the consent screen until stopScreenRecord
     * runs; while true it blocks a second consent request.
     */
    public boolean isRecording = false;
    /**
     * Request code for the screen-capture consent activity, so that its result can be told apart
     * in the activity's onActivityResult.
     */
    public final static int RECORD_REQUEST_CODE = 15001;
    /**
     * Only logs and forwards to doCall, so the real work happens later, once the handler and then
     * the UI thread pick the call up.
     */
    public static void jniCall(String sFunc, String paramJson) {
        Log.d(SDKService.TAG, "jniCall:" + sFunc + ", paramJson:" + paramJson);
        instance.doCall(sFunc, paramJson);
    }

    /**
     * Packs the two strings into a Message so the call is handled later on the handler's thread;
     * the name goes under FunctionName and the parameters under ParamJson.
     */
    private void doCall(String sFuncName, String paramJson) {
        Message msg = new Message();
        msg.what = SDKService.MSG_FUNC_CALL;
        Bundle data = new Bundle();
        data.putString(SDKService.ParamJson, paramJson);
        data.putString(SDKService.FunctionName, sFuncName);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    //初始化SDK
    public void init(Activity activity) {
        // The static fields are set first because initSDK and the PlatformHelper call below both
        // read unity3DActivity.
        SDKService.instance = this;
        SDKService.unity3DActivity = activity;
        initSDK();

        // PlatformHelper is initialised with the activity before its getters are queried; the four
        // values it returns are only logged.
        PlatformHelper.getInstance().init(unity3DActivity);
        String channelId = PlatformHelper.getInstance().getChannel();
        String channelName = PlatformHelper.getInstance().getChannelName();
        String mac = PlatformHelper.getInstance().getLocalMacAddress();
        String pwrdId = PlatformHelper.getInstance().GetMediaID();
        Log.e(SDKService.TAG, "channelId = " + channelId + ";channelName = " + channelName + ";mac = " + mac + ";PwrdID = " + pwrdId);

        //获取WifiManager
        mWifiManager = (WifiManager) unity3DActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //初始化cos
        InitCos(activity);

        // 在主线程中分发来自Unity的调用
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The try covers only onFuncCall itself, which just posts a Runnable; exceptions
                // thrown later inside that Runnable on the UI thread are not caught here.
                try {
                    if (msg.what == MSG_FUNC_CALL) {
                        Bundle data = msg.getData();
                        String funcName = data.getString(FunctionName);
                        String paramJson = data.getString(ParamJson);
                        SDKService.this.onFuncCall(funcName, paramJson);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        // Screen recording needs API 21, so on older devices mediaRecorder and metrics stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaRecorder = new MediaRecorder();
            //桌面比例的宽高
            metrics = new DisplayMetrics();
            // getRealMetrics includes system decorations such as the navigation bar, unlike
            // getMetrics.
            unity3DActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
    }

    /**
     * Returns the versionName from the installed package info, or "1.0.0" when the package lookup
     * fails.
     */
    private String getVersionName() {
        try {
            return unity3DActivity.getPackageManager().getPackageInfo(unity3DActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    public void initSDK() {
        Log.d(TAG, "init SDK");
        // Registers the init, login and logout callbacks in one call; only login success and
        // logout success are forwarded to Unity.
        PwrdSDKGamePlatform.getInstance().initPwrd(unity3DActivity, new IPwrdSdkAPICallback.IPwrdInitCallback() {
            @Override
            public void finish() {
                //初始化完成后回调
            }
        }, new IPwrdSdkAPICallback.IPwrdLoginCallback() {
            // Unity receives a single string with the user id and the access code joined by a tab
            // character; for example, user u1 with code abc arrives as u1, TAB, abc, and Unity
            // must split on that tab.
            @Override
            public void onLoginSuccess(String userId, String accessCode, String authenticationType) {
                //登录成功，返回用户id和token
                UnityPlayer.UnitySendMessage("AndroidHelper", "onLogin", userId + '\t' + accessCode);
            }

            @Override
            public void onLoginFail(int errorCode, String errorMsg, String platform) {
                //登录失败，参数为错误码，错误码描述和平台
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onDisagreePrivacy() {
            }
        }, new IPwrdSdkAPICallback.IPwrdLogoutCallback() {
            // Logout success sends the literal "succeed" as the parameter; the from value is not
            // passed on.
            @Override
            public void onLogoutSuccess(String from) {
                //退出登录成功，参数为该次退出登录的类别
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnSDKLogout", "succeed");
            }

            @Override
            public void onLogoutFail(int errorCode, String errorMsg) {
                //退出登录失败，参数为错误码，错误描述
            }
        });
        Log.d(TAG, "init  SDK--end");
    }

    /**
     * Runs the named feature on the UI thread. Names are compared in chain order and the first
     * match wins. Branches tested with endsWith also accept any prefix, so "XOpenSurvey" reaches
     * OpenSurvey. Unknown names are only logged.
     */
    public void onFuncCall(String func, String paramJson) {
        final String finalFunc = func;
        final String finalParamJson = paramJson;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The log line calls toString on the parameter string, so a null paramJson fails
                // here before any branch is chosen.
                Log.d(TAG, "----onFuncCall: func=" + finalFunc + "  -----paramJson:" + finalParamJson.toString());
                if (finalFunc.equals("doLogin")) {
                    SDKService.this.doLogin();
                } else if (finalFunc.equals("doLogout")) {
                    SDKService.this.doLogout();
                } else if (finalFunc.equals("doPay")) {
                    SDKService.this.doPay(finalParamJson);
                } else if (finalFunc.equals("showQuit")) {
                    SDKService.this.showQuit(finalParamJson);
                } else if (finalFunc.equals("notification")) {
                    NotificationService.showNotification(finalParamJson);
                } else if (finalFunc.equals("cleanNotification")) {
                    NotificationService.cleanAll();
                } else if (finalFunc.equals("pickImage")) {
                    SDKService.this.pickImage(finalParamJson);
                } else if (finalFunc.equals("pickImageOnly")) {
                    SDKService.this.pickImageOnly(finalParamJson);
                } else if (finalFunc.equals("ShareMoments")) {
                    SDKService.this.ShareMoments(finalParamJson);
                } else if (finalFunc.equals("ShareWeiChat")) {
                    SDKService.this.ShareWeiChat(finalParamJson);
                } else if (finalFunc.equals("ShareWeiBo")) {
                    SDKService.this.ShareWeiBo(finalParamJson);
                } else if (finalFunc.equals("ShareQQZone")) {
                    SDKService.this.ShareQQZone(finalParamJson);
                } else if (finalFunc.equals("ShareFacebook")) {
                    SDKService.this.ShareFacebook(finalParamJson);
                } else if (finalFunc.equals("ShareLine")) {
                    SDKService.this.ShareLine(finalParamJson);
                } else if (finalFunc.equals("ShareInstagram")) {
                    SDKService.this.ShareInstagram(finalParamJson);
                } else if (finalFunc.equals("ShareVK")) {
                    SDKService.this.ShareVK(finalParamJson);
                } else if (finalFunc.equals("RecordEvent")) {
                    SDKService.this.RecordEvent(finalParamJson);
                } else if (finalFunc.equals("SaveImageToGallery")) {
                    // SaveImageToGallery receives the parameter string as the image file path.
                    SDKService.this.SaveImageToGallery(unity3DActivity, finalParamJson);
                } else if (finalFunc.equals("OnRoleCreat")) {
                    SDKService.this.OnRoleCreat(finalParamJson);
                } else if (finalFunc.equals("OnRoleLogin")) {
                    SDKService.this.OnRoleLogin(finalParamJson);
                } else if (finalFunc.equals("OnRoleLevelUp")) {
                    SDKService.this.OnRoleLevelUp(finalParamJson);
                } else if (finalFunc.endsWith("OpenSurvey")) {
                    SDKService.this.OpenSurvey(finalParamJson);
                } else if (finalFunc.endsWith("CopyToClipboard")) {
                    SDKService.this.CopyToClipboard(finalParamJson);
                } else if (finalFunc.endsWith("seeQRCode")) {
                    SDKService.this.seeQRCode();
                } else if (finalFunc.endsWith("AnchorDoStart")) {
                    SDKService.this.AnchorDoStart(finalParamJson);
                } else if (finalFunc.endsWith("AnchorDoStop")) {
                    SDKService.this.AnchorDoStop();
                } else if (finalFunc.endsWith("AnchorDoStartByRoomId")) {
                    SDKService.this.AnchorDoStartByRoomId(finalParamJson);
                } else if (finalFunc.endsWith("AnchorGetRoomList")) {
                    SDKService.this.AnchorGetRoomList(finalParamJson);
                } else if (finalFunc.endsWith("AnchorSendChat")) {
                    SDKService.this.AnchorSendChat(finalParamJson);
                } else if (finalFunc.endsWith("AnchorSendGift")) {
                    SDKService.this.AnchorSendGift(finalParamJson);
                } else if (finalFunc.endsWith("IsWifiEnable")) {
                    SDKService.this.IsWifiEnable();
                } else if (finalFunc.endsWith("OpenWifiSetting")) {
                    SDKService.this.OpenWifiSetting();
                } else if (finalFunc.endsWith("TheVoiceStartRecord")) {
                    SDKService.this.TheVoiceStartRecord(finalParamJson);
                } else if (finalFunc.endsWith("TheVoiceStopRecord")) {
                    SDKService.this.TheVoiceStopRecord();
                } else if (finalFunc.endsWith("TheVoiceStartPlay")) {
                    SDKService.this.TheVoiceStartPlay(finalParamJson);
                } else if (finalFunc.endsWith("TheVoiceStopPlay")) {
                    SDKService.this.TheVoiceStopPlay();
                } else if (finalFunc.endsWith("TheVoicePausePlay")) {
                    SDKService.this.TheVoicePausePlay();
                } else if (finalFunc.endsWith("TheVoiceContinuePlay")) {
                    SDKService.this.TheVoiceContinuePlay();
                } else if (finalFunc.endsWith("TheVoiceGetDuration")) {
                    SDKService.this.TheVoiceGetDuration();
                } else if (finalFunc.endsWith("CosUpload")) {
                    SDKService.this.CosUpload(finalParamJson);
                } else if (finalFunc.endsWith("CosDownload")) {
                    SDKService.this.CosDownload(finalParamJson);
                } else if (finalFunc.endsWith("CosDeleteFile")) {
                    SDKService.this.CosDeleteFile(finalParamJson);
                } else if (finalFunc.endsWith("CosCreateDir")) {
                    SDKService.this.CosCreateDir(finalParamJson);
                } else if (finalFunc.endsWith("CosDeleteDir")) {
                    SDKService.this.CosDeleteDir(finalParamJson);
                } else if (finalFunc.endsWith("beginScreenRecord")) {
                    SDKService.this.beginScreenRecord();
                } else if (finalFunc.endsWith("stopScreenRecord")) {
                    SDKService.this.stopScreenRecord();
                } else if (finalFunc.equals("OnRoleLogout")) {
                    SDKService.this.roleLogout();
                } else if (finalFunc.equals("OnRoleReconnect")) {
                    // 不做处理
                } else if (finalFunc.equals("enterUserCenter")) {
                    SDKService.this.enterUserCenter();
                } else if (finalFunc.equals("ShowActivity")) {
                    SDKService.this.ShowActivity(finalParamJson);
                } else if (finalFunc.equals("CheckCameraPermmision")) {
                    SDKService.this.CheckCameraPermmision();
                } else if (finalFunc.equals("CheckStorePermmision")) {
                    SDKService.this.CheckStorePermmision();
                } else if (finalFunc.equals("DoScanMediaPath")) {
                    SDKService.this.DoScanMediaPath(finalParamJson);
                } else if (finalFunc.equals("ShowContact")) {
                    SDKService.this.ShowContact(finalParamJson);
                } else if (finalFunc.equals("SetSDKLanguage")) {
                    SDKService.this.SetSDKLanguage(finalParamJson);
                } else if (finalFunc.equals("ShowRefineGiftBag")) {
                    SDKService.this.ShowRefineGiftBag(finalParamJson);
                } else if (finalFunc.equals("GetProductsInfo")) {
                    SDKService.this.GetProductsInfo(finalParamJson);
                } else if (finalFunc.equals("ShowJingXuan")) {
                    // ShowJingXuan and ShowReturnBack do not read their parameters, so an empty
                    // string is passed; their "0" or "1" results are dropped here.
                    SDKService.this.ShowJingXuan("");
                } else if (finalFunc.equals("ShowReturnBack")) {
                    SDKService.this.ShowReturnBack("");
                } else {
                    Log.e(TAG, "error jni call: func=" + finalFunc);
                }
            }
        };
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise.
        unity3DActivity.runOnUiThread(runnable);
    }

    @SuppressLint("NewApi")
    public void CopyToClipboard(String paramJson) {
        // Puts the raw parameter string on the clipboard as plain text through the legacy setText
        // call.
        ClipboardManager clipboard = (ClipboardManager) unity3DActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(paramJson);
    }

    /**
     * Reads the three keys in order and assigns each one at once, so a missing gameServerId leaves
     * serverName updated but serverID and roleId unchanged. level is reset to "0" for a new role,
     * but only when all three keys are present.
     */
    private void OnRoleCreat(String paramJson) {
        try {
            JSONObject jd = new JSONObject(paramJson);
            serverName = jd.getString("gameServerName");
            serverID = jd.getString("gameServerId");
            roleId = jd.getString("roleId");
            level = "0";
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    private void OnRoleLogin(String paramJson) {
        // The ad event is sent before parsing, so it fires even when the JSON is invalid.
        AustomAdEvent("roleLoginSDK");
        try {
            JSONObject jd = new JSONObject(paramJson);
            serverName = jd.getString("gameServerName");
            serverID = jd.getString("gameServerId");
            roleId = jd.getString("roleId");
            // lv is stored as text. The push registration below uses the roleId and serverID just
            // stored, and it is skipped if any key is missing.
            level = jd.getString("lv");
            PwrdSDKUIPlatform.getInstance().registerPwrdPush(unity3DActivity, roleId, serverID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void OnRoleLevelUp(String paramJson) {
        try {
            JSONObject jd = new JSONObject(paramJson);
            int lv = jd.getInt("lv");
            // Maps levels to ad event names. 2 gives Level02 and 5 gives Level05. Any multiple of
            // ten up to 150 gives Level plus the number, so 30 gives Level30 and 150 gives
            // Level150, while 160 or 7 send nothing. Level 0 also passes the test and sends
            // Level0.
            if (lv == 2) {
                AustomAdEvent("Level02");
            } else if (lv == 5) {
                AustomAdEvent("Level05");
            } else if (lv <= 150 && lv % 10 == 0) {
                AustomAdEvent("Level" + lv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the shared role fields, so it reports whatever the last OnRoleLogin, OnRoleCreat or
     * roleEnterGame stored; the argument before level is the fixed "0".
     */
    public void roleLogout() {
        //角色登出
        PwrdSDKUIPlatform.getInstance().trackEventRoleLogout(unity3DActivity, SDKService.roleId, SDKService.serverID, "0", SDKService.level);
    }

    /**
     * Routes one tracking event by its EventName. Each named branch needs its own keys; for
     * example, Create_role needs roleID, serverID, Lev, IP and Port. Any missing key raises a
     * JSONException, which skips the rest of the method.
     */
    private void RecordEvent(String paramJson) {
        try {
            JSONObject jd = new JSONObject(paramJson);
            String eventName = jd.getString("EventName");
            Log.e(SDKService.TAG, eventName);
            if (eventName.equals("Create_role")) {
                PwrdSDKUIPlatform.getInstance().trackEventRoleCreate(unity3DActivity, jd.getString("roleID"),
                        jd.getString("serverID"), "0", jd.getString("Lev"), jd.getString("IP"), jd.getString("Port"));
            } else if (eventName.equals("roleLoginSDK")) {
                //触发前台角色登录
                PwrdSDKUIPlatform.getInstance().trackEventRoleLogin(unity3DActivity, jd.getString("roleID"),
                        jd.getString("serverID"), "0", jd.getString("Lev"), jd.getString("IP"), jd.getString("Port"));
            } else if (eventName.equals("roleUpdateSDK")) {
                //角色升级
                PwrdSDKUIPlatform.getInstance().trackEventRoleUpdate(unity3DActivity, jd.getString("roleID"),
                        jd.getString("serverID"), "0", jd.getString("Lev"));
            } else if (eventName.equals("roleLogoutSDK")) {
                //触发前台角色登出事件
                PwrdSDKUIPlatform.getInstance().trackEventRoleLogout(unity3DActivity,
                        jd.getString("roleID"), jd.getString("serverID"), "0", jd.getString("Lev"));
            } else if (eventName.equals("gameBeginCG") || eventName.equals("gameSkipCG") || eventName.equals("gameEndCG")) {
                PwrdSDKUIPlatform.getInstance().tortatixTrackEvent(unity3DActivity, eventName, null);
            } else if (eventName.equals("gameResReqBegin") || eventName.equals("gameResReqSuccess") || eventName.equals("gameResReqError")) {
                PwrdSDKUIPlatform.getInstance().tortatixGameResReqEvent(unity3DActivity, eventName, jd.getString("Url"), jd.getString("errorMsg"));
            } else if (eventName.equals("gameUpdateAssetBegin") || eventName.equals("gameUpdateAssetSuccess") || eventName.equals("gameUpdateAssetError")) {
                PwrdSDKUIPlatform.getInstance().tortatixGameUpdateAssetEvent(unity3DActivity, eventName, jd.getString("Url"), jd.getString("errorMsg"));
            } else if (eventName.equals("gameGetServerListBegin") || eventName.equals("gameGetServerListSuccess") || eventName.equals("gameGetServerListError")) {
                PwrdSDKUIPlatform.getInstance().tortatixGameGetServerListEvent(unity3DActivity, eventName, jd.getString("Url"), jd.getString("errorMsg"));
            } else if (eventName.equals("roleLoginErrorSDK")) {
                PwrdSDKUIPlatform.getInstance().trackEventRoleLoginError(unity3DActivity, jd.getString("roleID"),
                        jd.getString("serverID"), "0", jd.getString("Lev"), jd.getString("IP"), jd.getString("Port"));
            } else if (eventName.equals("roleReconnection")) {
                // Lev is read only to require that it is present; a missing Lev skips the tracking
                // call below.
                jd.getString("Lev");
                PwrdSDKUIPlatform.getInstance().tortatixTrackEvent(unity3DActivity, eventName, null);
                Log.e(SDKService.TAG, "Do::" + jd.getString("EventName"));
            } else {
                // optString yields an empty string for a missing key, so events without
                // tortatixTrackEvent set to TRUE fall through to trackEventAD with an empty
                // parameter map.
                if (jd.optString("tortatixTrackEvent").equals("TRUE")) {
                    PwrdSDKUIPlatform.getInstance().tortatixTrackEvent(unity3DActivity, eventName, null);
                    Log.e(SDKService.TAG, "Do::" + jd.getString("EventName"));
                }else {
                    HashMap<String, Object> map = new HashMap<>();
                    PwrdSDKUIPlatform.getInstance().trackEventAD(unity3DActivity, eventName, map);
                }
            }
            // Every event needs an EventType key. By this point the tracking call above has
            // already run, so a missing key only skips this step, through the JSONException catch.
            // With BOTH, events from the tortatixTrackEvent branches are sent twice.
            if (jd.getString("EventType").equals("BOTH")) {
                PwrdSDKUIPlatform.getInstance().tortatixTrackEvent(unity3DActivity, eventName, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //无裁剪
    private void pickImageOnly(String paramJson) {
        // The parameter is a base name with ".jpg" appended, so "avatar" becomes avatar.jpg in
        // UnityPlayerActivity.TMP_PATH, a static shared with the activity.
        UnityPlayerActivity.TMP_PATH = paramJson + ".jpg";
        startPickImage();
    }

    /**
     * Opens the gallery picker with request code 400, which keeps its result apart from
     * startAlbum's 100 and startCapture's 200.
     */
    public void startPickImage() {
        Log.e(TAG, "startPickImage");
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            unity3DActivity.startActivityForResult(intent, 400);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path handling as pickImageOnly, but the picker is opened through startAlbum with
     * request code 100.
     */
    private void pickImage(String paramJson) {
        UnityPlayerActivity.TMP_PATH = paramJson + ".jpg";
        startAlbum();
    }

    public void startAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            unity3DActivity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCapture() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its photo to TMP_PATH inside the app's internal files directory,
            // handed over as a FileProvider content URI whose authority is the package name plus
            // ".pwrdSDK.fileProvider". That authority must match a declared provider, and TMP_PATH
            // must already hold a file name set by pickImage or pickImageOnly.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(unity3DActivity, unity3DActivity.getPackageName() + ".pwrdSDK.fileProvider", new File(this.unity3DActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/", UnityPlayerActivity.TMP_PATH)));
            unity3DActivity.startActivityForResult(intent, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK shows its own login view; the result arrives through the login callback registered
     * in initSDK.
     */
    public void doLogin() {
        //初始化完成后直接调用即可
        PwrdSDKUIPlatform.getInstance().loginByPwrdView(unity3DActivity);
    }

    /**
     * Expects roleId, gameServerId, orderSerial, productId and payCbUrl; a missing key aborts
     * before the SDK call. The local roleId shadows the static field, which stays unchanged, and
     * orderSerial is passed to gameAddCash twice.
     */
    private void doPay(String paramJson) {
        try {
            JSONObject jd = new JSONObject(paramJson);
            String roleId = jd.getString("roleId");
            String gameServerId = jd.getString("gameServerId");
            String orderSerial = jd.getString("orderSerial");
            String productId = jd.getString("productId");
            String payCallbackUrl = jd.getString("payCbUrl");
            //充值
            PwrdSDKUIPlatform.getInstance().gameAddCash(unity3DActivity, productId, orderSerial, roleId, gameServerId, payCallbackUrl, orderSerial,
                    new IPwrdSdkAPICallback.IPwrdPayCallback() {
                        @Override
                        public void onPayCancel() {//支付取消
                        }

                        @Override
                        public void onPaySuccess() {//支付成功

                        }

                        @Override
                        public void onPayFail(int errorCode, String errorMSG) {//支付失败
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doLogout() {
        PwrdSDKUIPlatform.getInstance().logout(unity3DActivity);
    }

    /**
     * Builds a light-themed confirm dialog from string resources. OK dismisses it and finishes the
     * Unity activity; Cancel only dismisses it.
     */
    public void showQuit(String paramJson) {
        String title = unity3DActivity.getResources().getString(R.string.exit_title);
        String info = unity3DActivity.getResources().getString(R.string.exit_info);
        String ok = unity3DActivity.getResources().getString(R.string.exit_ok);
        String cancel = unity3DActivity.getResources().getString(R.string.exit_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(unity3DActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(info);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unity3DActivity.finish();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // ==========================================
    public void onLogin(String authenticationType) {
        // These forwarders pass SDK-style events to the matching callback method, which reports to
        // Unity through unity3dCallback.
        this.onLoginCallback(authenticationType);
    }

    public void onLogout(final String logout) {
        this.onLogoutCallback(logout);
    }

    public void onExit(String exit) {
        this.onExitCallback(exit);
    }

    public void onChangeAccount(String changeAccount) {
        this.onChangeAccountCallback(changeAccount);
    }

    public void onPay(JSONObject paymentInfo) {
        this.onPayCallback(paymentInfo);
    }

    public void onPaymentGoodInfoList(String paymentGoodInfoList) {
        this.onPaymentGoodInfoListCallback(paymentGoodInfoList);
    }

    // ==========================================
    public void onLoginCallback(String ret) {
        SDKService.unity3dCallback("onLogin", ret);
    }

    public void onLogoutCallback(String ret) {
        SDKService.unity3dCallback("onLogout", ret);
    }

    /**
     * Exit is reported to Unity as onLogout, not under a name of its own.
     */
    public void onExitCallback(String ret) {
        this.onLogoutCallback(ret);
    }

    public void onChangeAccountCallback(String ret) {
        SDKService.unity3dCallback("onChangeAccount", ret);
    }

    /**
     * Unity gets the fixed string "1"; the payment info object is not forwarded.
     */
    public void onPayCallback(JSONObject ret) {
        SDKService.unity3dCallback("onPay", "1");
    }

    public void onPaymentGoodInfoListCallback(String ret) {
        // Only parses ret. Nothing is sent to Unity, and a parse error is only printed.
        try {
            new JSONObject(ret);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // ==========================================
    public static void unity3dCallback(String func, String paramJson) {
        // Wraps the result as a JSON object with func and json keys and sends it to
        // AndroidHelper.OnCallResult; for example, func onLogin with value abc becomes
        // {"func":"onLogin","json":"abc"}. Any failure is logged, not thrown.
        try {
            JSONObject obj = new JSONObject();
            obj.put("func", func);
            obj.put("json", paramJson);
            Log.d(TAG, "Send message to Unity3D, " + obj.toString());
            UnityPlayer.UnitySendMessage("AndroidHelper", "OnCallResult", obj.toString());
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    // ==========================================
    public String roleEnterGame(String paramJson) {
        // All four keys are read before any field is written, so a missing key, including the
        // unused RoleLevel, leaves the shared fields as they were. AccountId is stored as roleId,
        // and the method returns an empty string in every case.
        try {
            JSONObject jd = new JSONObject(paramJson);
            String gameUserZoneId = jd.getString("AccountId");
            jd.getString("RoleLevel");
            String gameRoleZoneName = jd.getString("ServerName");
            String gameRoleZoneId = jd.getString("ServerId");
            SDKService.serverName = gameRoleZoneName;
            SDKService.serverID = gameRoleZoneId;
            SDKService.roleId = gameUserZoneId;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String onRoleCreate(String paramJson) {
        return "";
    }

    public String onAccountLogin(String paramJson) {
        // Stores ServerID and UserID only when both keys are present; returns an empty string in
        // every case.
        try {
            JSONObject jd = new JSONObject(paramJson);
            String serverId = jd.getString("ServerID");
            String uid = jd.getString("UserID");
            SDKService.serverID = serverId;
            SDKService.userId = uid;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void showUpdate(String paramJson) {
        // Opens the link in a browser and then finishes the activity, so the game closes right
        // after handing off. An explicit browser from getUpdateBrowser is preferred; otherwise a
        // plain ACTION_VIEW intent lets the system choose.
        Uri link = Uri.parse(paramJson);
        Intent browserIntent = getUpdateBrowser(link);
        if (browserIntent == null) {
            browserIntent = new Intent(Intent.ACTION_VIEW, link);
        }
        unity3DActivity.startActivity(browserIntent);
        unity3DActivity.finish();
    }

    private Intent getUpdateBrowser(Uri uri) {
        PackageManager pm = unity3DActivity.getPackageManager();
        if (pm == null) {
            return null;
        }
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        browserIntent.addCategory("android.intent.category.BROWSABLE");
        browserIntent.setData(uri);
        // Keeps only the resolved activities that match the first entry's priority and isDefault
        // flag, then targets the first survivor by class name. With A and B at priority 0 and C at
        // -1, C is dropped and A is chosen. A null PackageManager or an empty result gives null.
        List<ResolveInfo> list = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() <= 0) {
            return null;
        }
        ResolveInfo best = list.get(0);
        Iterator<ResolveInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ResolveInfo t = iterator.next();
            if (best.priority != t.priority || best.isDefault != t.isDefault) {
                iterator.remove();
            }
        }
        if (list.size() <= 0) {
            return null;
        }
        best = list.get(0);
        browserIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        return browserIntent;
    }

    public void SaveShareImage(int platform, String path, String paramJson) {
        try {
            // Shares one image file through the SDK. A width above 2000 pixels halves both sides,
            // so 4000x3000 becomes 2000x1500, saved as JPEG quality 90 in share.jpg, which then
            // replaces path. A width of exactly 2000 is shared as is. The paramJson argument is
            // not read.
            if (!CheckStorePermmision()) return;

            // 图片过大时先缩小一半再分享
            Bitmap tempBitmap = BitmapFactory.decodeFile(path);
            boolean resize = false;
            int w = tempBitmap.getWidth(), h = tempBitmap.getHeight();
            if (w > 2000) {
                resize = true;
            }
            if (resize) {
                File scaledFile = new File(unity3DActivity.getFilesDir().getPath(), "share.jpg");
                // Any earlier share.jpg is deleted, so each oversized image is written fresh under
                // the same name.
                if (scaledFile.exists())
                    scaledFile.delete();
                FileOutputStream scaledOut = new FileOutputStream(scaledFile);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, w / 2, h / 2, true);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, scaledOut);
                scaledOut.flush();
                scaledOut.close();
                path = unity3DActivity.getFilesDir().getPath() + File.separator + "share.jpg";
            }

            File f = new File(path);
            // The file becomes a content URI from the app's FileProvider so the receiving app can
            // read it; the file must lie in a directory that provider exposes.
            Uri uri = FileProvider.getUriForFile(unity3DActivity, unity3DActivity.getPackageName() + ".pwrdSDK.fileProvider", f);
            // Platform codes 5, 7 and 8 select the FACEBOOK, INSTAGRAM and VK share targets, each
            // with share type 2 and the image URI.
            if (platform == 5) {
                ShareObj shareObj = new ShareObj.Builder()
                        .setSharePlatform(SharePlatformFactory.FACEBOOK)
                        .setShareType(2)
                        .setImgUri(uri)
                        .build();
                PwrdSDKUIPlatform.getInstance().shareOtherPlatforms(unity3DActivity, shareObj, new IPwrdSdkAPICallback.IShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        //分享成功回调
                    }

                    @Override
                    public void onShareCancel() {
                        //分享取消回调
                    }

                    @Override
                    public void onShareFail() {
                        //分享失败回调
                    }
                });
            } else if (platform == 7) {
                ShareObj shareObj = new ShareObj.Builder()
                        .setSharePlatform(SharePlatformFactory.INSTAGRAM)
                        .setShareType(2)
                        .setImgUri(uri)
                        .build();
                PwrdSDKUIPlatform.getInstance().shareOtherPlatforms(unity3DActivity, shareObj, new IPwrdSdkAPICallback.IShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        //分享成功回调
                    }

                    @Override
                    public void onShareCancel() {
                        //分享取消回调
                    }

                    @Override
                    public void onShareFail() {
                        //分享失败回调
                    }
                });
            } else if (platform == 8) {  //VK
                ShareObj shareObj = new ShareObj.Builder()
                        .setSharePlatform(SharePlatformFactory.VK)
                        .setShareType(2)
                        .setImgUri(uri)
                        .build();
                PwrdSDKUIPlatform.getInstance().shareOtherPlatforms(unity3DActivity, shareObj, new IPwrdSdkAPICallback.IShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        //分享成功回调
                    }

                    @Override
                    public void onShareCancel() {
                        //分享取消回调
                    }

                    @Override
                    public void onShareFail() {
                        //分享失败回调
                    }
                });
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void ShareMoments(String paramJson) {
        // The parameter may carry extra parts after '#'; only the first part, the image path, is
        // used, so "/x/a.png#text" passes /x/a.png with code 1. A parameter of just "#" splits
        // into an empty array, and nothing happens.
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            SaveShareImage(1, arrs[0], "");
        }
    }

    public void ShareWeiChat(String paramJson) {
        // Passes code 2; the parameter format is the same as for ShareMoments.
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            SaveShareImage(2, arrs[0], "");
        }
    }

    public void ShareWeiBo(String paramJson) {
        // Passes code 3 with the first '#'-separated part as the path.
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            SaveShareImage(3, arrs[0], "");
        }
    }

    public void ShareQQZone(String paramJson) {
        // Passes code 4 with the first '#'-separated part as the path.
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            SaveShareImage(4, arrs[0], "");
        }
    }

    public void ShareFacebook(String paramJson) {
        // Code 5 reaches the FACEBOOK branch of SaveShareImage.
        Log.e(TAG, "ShareFacebook paramJson = " + paramJson);
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            Log.e(TAG, "ShareFacebook paramJson = " + arrs[0]);
            SaveShareImage(5, arrs[0], "");
        }
    }

    public void ShareLine(String paramJson) {
        // Passes code 6 with the first '#'-separated part as the path.
        Log.e(TAG, "ShareLine paramJson = " + paramJson);
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            Log.e(TAG, "ShareLine paramJson = " + arrs[0]);
            SaveShareImage(6, arrs[0], "");
        }
    }

    public void ShareInstagram(String paramJson) {
        // Code 7 reaches the INSTAGRAM branch of SaveShareImage.
        Log.e(TAG, "ShareInstagram paramJson = " + paramJson);
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            Log.e(TAG, "ShareInstagram paramJson = " + arrs[0]);
            SaveShareImage(7, arrs[0], "");
        }
    }

    public void ShareVK(String paramJson) {
        // Code 8 reaches the VK branch of SaveShareImage.
        Log.e(TAG, "ShareInstagram paramJson = " + paramJson);
        String[] arrs = paramJson.split("#");
        if (arrs.length > 0) {
            Log.e(TAG, "ShareInstagram paramJson = " + arrs[0]);
            SaveShareImage(8, arrs[0], "");
        }
    }

    /**
     * 用于生成transaction参数
     */
    private String buildTransaction(
            final String type) {
        // Appends the current time in milliseconds to type, so "img" at 12345 ms gives "img12345";
        // a null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    //保存素材图
    public void SaveImageToGallery(Context context, String path) {
        // Re-encodes the decoded image as JPEG quality 100 under a millisecond-timestamp name in
        // the external storage root, then broadcasts a media scan so the gallery lists it.
        // PlatformListener gets OnSaveImageToGallery whenever the output stream was opened, even
        // if writing then failed; if the file cannot be created, no message is sent.
        if (!CheckStorePermmision()) return;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        FileOutputStream fos = null;
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory() + "/", fileName);
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    UnityPlayer.UnitySendMessage("PlatformListener", "OnSaveImageToGallery", "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void UTUpdloadPic(String customId, String filePath, String bucketName, String fileId, String sign) {
        // Builds a new UploadManager for each call and sets the bucket, file id and signature on
        // the task before uploading. Success sends the file id to
        // AndroidHelper.OnUTPicUploadSuccess, and failure sends the error message to
        // OnUTPicUploadFailed. The static activity must already be set by init.
        UploadManager uploadManager = new UploadManager(unity3DActivity, customId, Const.FileType.Photo, "qcloudphoto");
        PhotoUploadTask photoTask = new PhotoUploadTask(filePath, new com.tencent.upload.task.IUploadTaskListener() {
            @Override
            public void onUploadStateChange(ITask.TaskState taskState) {

            }

            @Override
            public void onUploadProgress(long totalSize, long sendSize) {
                // Percentage of bytes sent: 512 of 2048 gives 51200 / 2048.0 = 25. A total of 0
                // divides by float zero, giving 0 when nothing was sent and Long.MAX_VALUE
                // otherwise.
                long progress = (long) (sendSize * 100l / (1.0f * totalSize));
                Log.i("TecentUT", "上传进度: " + progress + "%");
            }

            @Override
            public void onUploadSucceed(FileInfo result) {
                Log.i("TecentUT", "upload succeed: " + result.url);
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicUploadSuccess", result.fileId);
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg) {
                Log.i("TecentUT", "上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicUploadFailed", errorMsg);
            }
        });
        Log.i("TecentUT", "after new task: " + filePath);
        photoTask.setBucket(bucketName);
        photoTask.setFileId(fileId);
        photoTask.setAuth(sign);
        uploadManager.upload(photoTask);
    }

    /**
     * Deletes the photo with the given fileId. The outcome goes to AndroidHelper as
     * OnUTPicDelSuccess or OnUTPicDelFailed.
     */
    public static void UTDlePic(String customId, String fileId, String bucketName, String sign) {
        // Issues the delete as a command rather than an upload, with the same photo UploadManager
        // setup as UTUpdloadPic.
        UploadManager uploadManager = new UploadManager(unity3DActivity, customId, Const.FileType.Photo, "qcloudphoto");
        FileDeleteTask fileDeleteTask = new FileDeleteTask(bucketName, Const.FileType.Photo, fileId, new FileDeleteTask.IListener() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("TecentUT", "删除结果:成功!");
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicDelSuccess", "");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.e("TecentUT", "删除结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicDelFailed", errorMsg);
            }
        });
        fileDeleteTask.setAuth(sign);
        uploadManager.sendCommand(fileDeleteTask);
    }

    /**
     * 上传接口
     */
    public interface IUploadTaskListener {
        /**
         * 回调状态更新
         */
        void onUploadStateChange(final ITask.TaskState state);

        /**
         * 回调进度更新
         */
        void onUploadProgress(final long total, final long current);

        /**
         * 回调成功
         */
        void onUploadSucceed(final FileInfo result);

        /**
         * 回调失败
         */
        void onUploadFailed(final int errorCode, final String msg);
    }

    public void OpenSurvey(String paramJson) {
        // The parameter string is the URL itself, not JSON.
        PwrdSDKGamePlatform.getInstance().openUrlByGame(unity3DActivity, paramJson, true);
    }

    public void IsWifiEnable() {
        // Reports the Wi-Fi state to AndroidHelper.OnWifiEnable as "1" or "0"; a missing
        // WifiManager counts as off.
        boolean isWifiEnable = (mWifiManager != null && mWifiManager.isWifiEnabled());
        UnityPlayer.UnitySendMessage("AndroidHelper", "OnWifiEnable", "" + (isWifiEnable ? 1 : 0));
    }

    public void OpenWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (unity3DActivity != null)
            unity3DActivity.startActivity(intent);
    }

    public boolean CheckMicPermmision() {
        // The three permission checks cast the activity to UnityPlayerActivity and ask it about
        // one permission each; SaveShareImage, SaveImageToGallery and beginScreenRecord return
        // early on false.
        return ((UnityPlayerActivity) unity3DActivity).CheckMyPerssion(Manifest.permission.RECORD_AUDIO);
    }

    public boolean CheckStorePermmision() {
        return ((UnityPlayerActivity) unity3DActivity).CheckMyPerssion(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean CheckCameraPermmision() {
        return ((UnityPlayerActivity) unity3DActivity).CheckMyPerssion(Manifest.permission.CAMERA);
    }

    public void AustomAdEvent(String eventName) {
        // Sends an ad-tracking event with an empty parameter map; AustomAdEventWithParam does the
        // same but uses its whole argument as the event name.
        HashMap<String, Object> map = new HashMap<>();
        PwrdSDKUIPlatform.getInstance().trackEventAD(unity3DActivity, eventName, map);
    }

    public void AustomAdEventWithParam(String paramJson) {
        HashMap<String, Object> map = new HashMap<>();
        PwrdSDKUIPlatform.getInstance().trackEventAD(unity3DActivity, paramJson, map);
    }

    @SuppressLint("NewApi")
    private void startScreenCapture() {
        // Launches the system consent screen for screen capture; the user's answer comes back to
        // the activity under RECORD_REQUEST_CODE.
        mediaProjectionManager = (MediaProjectionManager) unity3DActivity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        unity3DActivity.startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
    }

    /**
     * Recording size and density set by setConfig; initRecorder rounds the size down to even
     * values before use.
     */
    private int screenWidth;
    private int screenHeight;
    private int screenDpi;

    /**
     * Takes raw pixel width, height and dpi; it must be called before startRecord, because
     * initRecorder and createVirtualDisplay read these fields.
     */
    public void setConfig(int w, int h, int r) {
        this.screenWidth = w;
        this.screenHeight = h;
        this.screenDpi = r;
    }

    /**
     * Order matters: the recorder must be prepared before its input surface exists, the virtual
     * display must feed that surface, and only then does start run. A failed prepare returns false
     * with nothing started.
     */
    public boolean startRecord() {
        if (!initRecorder()) {
            return false;
        }
        createVirtualDisplay();
        mediaRecorder.start();

        return true;
    }

    @SuppressLint("NewApi")
    private void createVirtualDisplay() {
        // Mirrors the screen into the recorder's surface at the configured size and density.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", screenWidth, screenHeight, screenDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    private boolean initRecorder() {
        // The setters follow MediaRecorder's state rules: sources before the output format, and
        // the format before the encoders and size. Output goes to getSaveDirectory plus a
        // timestamped .mp4 name.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //切换成从surface录制
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        //录制格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        videoName = System.currentTimeMillis() + ".mp4";
        mediaRecorder.setOutputFile(getSaveDirectory() + videoName);
        // 必须保证为偶数
        screenWidth = screenWidth / 2 * 2;
        screenHeight = screenHeight / 2 * 2;
        mediaRecorder.setVideoSize(screenWidth, screenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 5 * 1024 * 1024 is 5,242,880 bits per second, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void beginScreenRecord() {
        // On API 29 and later only a log line is written and nothing records. Below that, the mic
        // permission is required, and a second call while isRecording is true is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e(SDKService.TAG, "beginScreenRecord");
            return;
        }

        if (!CheckMicPermmision()) return;

        if (!isRecording) {
            startScreenCapture();
            isRecording = true;
        }
    }

    @SuppressLint("NewApi")
    public void stopScreenRecord() {
        // Stops in dependency order: the recorder first so the file is finalised, then a reset for
        // reuse, then the projection and the virtual display; the finished file is then registered
        // with the media store.
        if (isRecording) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaProjection.stop();
            virtualDisplay.release();
            isRecording = false;
            insertVideoToMediaStore(getSaveDirectory() + videoName);
        }
    }

    public String getSaveDirectory() {
        // Returns the external DCIM/Camera path with a trailing separator, such as
        // /storage/emulated/0/DCIM/Camera/, creating the folder if needed; returns null when
        // storage is not mounted or the folder cannot be created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM"
                    + File.separator + "Camera" + File.separator;

            File file = new File(rootDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }

            return rootDir;
        } else {
            return null;
        }
    }

    public void insertVideoToMediaStore(String filePath) {
        // Registers an existing file by its path in the DATA column with type video/mp4, so
        // gallery apps can list it without a rescan.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        unity3DActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    //腾讯cos
    void InitCos(Context context) {
    }

    private void TheVoiceStartRecord(String paramJson) {
        // On API 23 and later, a missing RECORD_AUDIO grant sends OnTheVoiceRecordError to
        // AndroidHelper and nothing is recorded; older versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean checkResult = (((UnityPlayerActivity) unity3DActivity).checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            if (!checkResult) {
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoiceRecordError", "");
                return;
            }
        }

        // A recording still running is stopped and released first.
        TheVoiceStopRecord();
        mVoiceMediaRecorder = new MediaRecorder();
        // paramJson is used directly as the output file path. Each call creates a fresh recorder;
        // one that fails to start is released at once.
        String path = paramJson;
        try {
            //设置音源为Micphone
            mVoiceMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置封装格式 AAC_ADTS
            mVoiceMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mVoiceMediaRecorder.setOutputFile(path);
            //设置编码格式AAC
            mVoiceMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mVoiceMediaRecorder.prepare();
            mVoiceMediaRecorder.start();
            // mIsVoiceRecording becomes true only after start succeeds.
            mIsVoiceRecording = true;
            Log.i("TheVoiceStartRecord", "TheVoiceStartRecord path is: " + path);
        } catch (IOException e) {
            Log.e(SDKService.TAG, e.toString());
            mVoiceMediaRecorder.release();
            mVoiceMediaRecorder = null;
        } catch (Exception e) {
            Log.e(SDKService.TAG, e.toString());
            mVoiceMediaRecorder.release();
            mVoiceMediaRecorder = null;
        }
    }

    private void TheVoiceStopRecord() {
        // Returns at once when no recorder exists, so TheVoiceStartRecord can call it
        // unconditionally.
        if (mVoiceMediaRecorder == null) return;
        mIsVoiceRecording = false;
        mVoiceMediaRecorder.stop();
        mVoiceMediaRecorder.release();
        mVoiceMediaRecorder = null;
        Log.i("TheVoiceStopRecord", "TheVoiceStopRecord is stop ");
    }

    private void TheVoiceStartPlay(String paramJson) {
        // A clip still playing, or one that failed to prepare, is released first.
        if (mVoiceMediaPlayer != null) mVoiceMediaPlayer.release();
        mVoiceMediaPlayer = new MediaPlayer(); //创建MediaPlayer
        // Listeners are attached before the data source, so completion and error events for this
        // clip reach Unity.
        TheVoiceSetMediaPlayerListener();

        try {
            // setDataSource takes the parameter as a file path or URL, and prepare blocks until
            // the clip is ready, so a remote clip holds up the UI thread while it loads.
            mVoiceMediaPlayer.setDataSource(paramJson);  //播放指定Url
            mVoiceMediaPlayer.prepare();    //准备
            mVoiceMediaPlayer.start();  //开始播放
            mIsVoicePlaying = true;
        } catch (IOException e) {
            //失败
            Log.e(SDKService.TAG, "\u00b2\u00a5\u00b7\u00c5\u00ca\u00a7\u00b0\u00dc");
        } catch (Exception e) {
            Log.e(SDKService.TAG, e.toString());
        }
    }

    private void TheVoiceStopPlay() {
        // Clears the player after stopping, so pause, continue and duration calls do nothing until
        // the next TheVoiceStartPlay.
        if (mVoiceMediaPlayer == null) return;
        mIsVoicePlaying = false;

        mVoiceMediaPlayer.stop();
        mVoiceMediaPlayer.release();
        mVoiceMediaPlayer = null;
    }

    private void TheVoiceSetLooping(boolean looping) {
        // Turns repeat on or off for the current clip; does nothing without a player.
        if (mVoiceMediaPlayer == null) return;
        mVoiceMediaPlayer.setLooping(looping);
    }

    private void TheVoicePausePlay() {
        if (mVoiceMediaPlayer == null) return;
        mVoiceMediaPlayer.pause();
    }

    private void TheVoiceContinuePlay() {
        // start on a paused MediaPlayer continues from the paused position rather than restarting.
        if (mVoiceMediaPlayer == null) return;
        mVoiceMediaPlayer.start();
    }

    private int TheVoiceGetCurrentPosition() {
        // Position in milliseconds, or 0 when nothing is loaded.
        if (mVoiceMediaPlayer == null) return 0;
        return mVoiceMediaPlayer.getCurrentPosition();
    }

    private void TheVoiceGetDuration() {
        // Sends the clip length in milliseconds as a decimal string to
        // AndroidHelper.OnTheVoicePlayerGetDuration; without a player nothing is sent.
        if (mVoiceMediaPlayer == null) return;
        UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoicePlayerGetDuration", "" + mVoiceMediaPlayer.getDuration());
    }

    private void TheVoiceSetMediaPlayerListener() {

        TheVoiceSetOnPlayerCompletionListener();
        TheVoiceSetOnPlayerErrorListener();
    }

    private void TheVoiceSetOnPlayerCompletionListener() {
        if (mVoiceMediaPlayer == null) return;
        mVoiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                      // Also fires after a playback error, because the
                                                      // error listener below returns false.
                                                      public void onCompletion(MediaPlayer player) {
                                                          // notify complete event
                                                          UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoicePlayerComplete", "");
                                                      }
                                                  }
        );
    }

    private void TheVoiceSetOnPlayerErrorListener() {
        if (mVoiceMediaPlayer == null) return;
        mVoiceMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                // notify play error event with error message data
                JSONObject obj = new JSONObject();
                try {
                    obj.put("what", what);
                    obj.put("extra", extra);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoicePlayerError", obj.toString());
                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // completion listener, and Unity receives OnTheVoicePlayerComplete after
                // OnTheVoicePlayerError. The error payload has the form {"what":W,"extra":E}.
                return false;
            }
        });
    }

    // 打开用户中心
    public void enterUserCenter() {
        // Opens the SDK user center view; the open results are not reported to Unity.
        PwrdSDKUIPlatform.getInstance().userCenterByPwrdView(unity3DActivity, new IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback() {
            @Override
            public void onOpenSuccess() {
                //打开成功回调
            }

            @Override
            public void onOpenFail() {
                //打开失败回调
            }
        });
    }

    void ShowActivity(String paramJson) {
        String[] arrs = paramJson.split("#");
        // Stores only the text after the first '#', so "act#info" sets roleinfo to info; without a
        // second part, roleinfo keeps its old value.
        if (arrs.length > 1) {
            roleinfo = arrs[1];
        }
    }

    private void DoScanMediaPath(String paramJson) {
        // Asks the media scanner to index one file declared as image/png; PlatformListener gets
        // OnScanMediaPathComplete when the scan finishes.
        MediaScannerConnection.scanFile(this.unity3DActivity.getApplicationContext(),
                new String[]{paramJson},
                new String[]{"image/png"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        UnityPlayer.UnitySendMessage("PlatformListener", "OnScanMediaPathComplete", "");
                    }
                });
    }

    private void ShowContact(String paramJson) {
        try {
            // Needs roleName, gameServerId and roleId. The SDK call takes the role id first, then
            // the role name, then the server id.
            JSONObject jd = new JSONObject(paramJson);
            String gameRoleName = jd.getString("roleName");
            String gameRoleZoneId = jd.getString("gameServerId");
            String gameUserZoneId = jd.getString("roleId");
            PwrdSDKUIPlatform.getInstance().openAIHelpElva(unity3DActivity, gameUserZoneId, gameRoleName, gameRoleZoneId,
                    new IPwrdSdkAPICallback.IOpenAIHelpCallback() {
                @Override
                public void onOpenSuccess() {
                    //打开成功回调
                }

                @Override
                public void onOpenFail() {
                    //打开失败回调
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void SetSDKLanguage(String lang) {
        Locale la = null;
        // Maps the game's language codes to locales: GER to de, PT to pt, ES to es and FR to fr;
        // any other code, including DE, falls back to en.
        if (lang.equals("GER")) {
            la = new Locale("de");
        } else if (lang.equals("PT")) {
            la = new Locale("pt");
        } else if (lang.equals("ES")) {
            la = new Locale("es");
        } else if (lang.equals("FR")) {
            la = new Locale("fr");
        } else {
            la = new Locale("en");
        }
        PwrdSDKUIPlatform.getInstance().setLanguage(unity3DActivity, la);
    }

    /**
     * Set while an activity-page request is waiting for a callback; cleared by whichever of the
     * three callbacks fires first.
     */
    private boolean mIsCashBoxLoading = false;
    public String ShowCashBox(String paramJson) {
        // Returns "0" without doing anything while an earlier request has not called back;
        // otherwise it starts the request and returns "1". The role fields come from the shared
        // statics, so the values from the last role login are used, and the offline time is the
        // fixed "2000".
        if (mIsCashBoxLoading) return "0";
        mIsCashBoxLoading = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("activityType", "payActivty");
        RoleInfo roleInfo = new RoleInfo.Builder()
                .setRoleId(SDKService.roleId)
                .setServerId(SDKService.serverID)
                .setLevel(SDKService.level)
                .setVip("payActivty")
                .setOfflineTime("2000")
                .setParams(map)
                .build();
        PwrdSDKUIPlatform.getInstance().getActivityDetails(unity3DActivity, roleInfo,null, new IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                mIsCashBoxLoading = false;
                //获取活动详情失败,错误码，错误信息
            }

            @Override
            public void onWebClose() {
                mIsCashBoxLoading = false;
                //活动详情界面关闭
            }

            @Override
            public void onJsAction(String jsText) {
                mIsCashBoxLoading = false;
                //js指令
            }
        });

        Log.e(SDKService.TAG, "ShowCashBox OK");
        return "1";
    }

    private boolean mIsRefineGiftLoading = false;
    public String ShowRefineGiftBag(String paramJson) {
        // Uses the same guard pattern as ShowCashBox with its own flag. giftTag is read from the
        // JSON; if parsing fails, the tag stays empty and the request still goes out.
        if (mIsRefineGiftLoading) return "0";
        mIsRefineGiftLoading = true;
        String giftTag = "";
        try {
            JSONObject jd = new JSONObject(paramJson);
            giftTag = jd.getString("giftTag");
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.e(SDKService.TAG, ex.getMessage(), ex);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("activityType", "specialPayActivty");
        map.put("giftTag", giftTag);
        RoleInfo roleInfo = new RoleInfo.Builder()
                .setRoleId(SDKService.roleId)
                .setServerId(SDKService.serverID)
                .setLevel(SDKService.level)
                .setVip("specialPayActivty")
                .setOfflineTime("2000")
                .setParams(map)
                .build();
        PwrdSDKUIPlatform.getInstance().getActivityDetails(unity3DActivity, roleInfo,null, new IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                mIsRefineGiftLoading = false;
                //获取活动详情失败,错误码，错误信息
            }

            @Override
            public void onWebClose() {
                mIsRefineGiftLoading = false;
                //活动详情界面关闭
            }

            @Override
            public void onJsAction(String jsText) {
                mIsRefineGiftLoading = false;
                //js指令
            }
        });
        Log.e(SDKService.TAG, "ShowCashBox OK");
        return "1";
    }

    private boolean mIsJingXuanLoading = false;
    public String ShowJingXuan(String paramJson) {
        // Uses the same guard pattern with activity type roleLoginActivty and reads no parameters.
        if (mIsJingXuanLoading) return "0";
        mIsJingXuanLoading = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("activityType", "roleLoginActivty");

        RoleInfo roleInfo = new RoleInfo.Builder()
                .setRoleId(SDKService.roleId)
                .setServerId(SDKService.serverID)
                .setLevel(SDKService.level)
                .setVip("roleLoginActivty")
                .setOfflineTime("2000")
                .setParams(map)
                .build();

        PwrdSDKUIPlatform.getInstance().getActivityDetails(unity3DActivity, roleInfo,null, new IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                mIsJingXuanLoading = false;
                //获取活动详情失败,错误码，错误信息
            }

            @Override
            public void onWebClose() {
                mIsJingXuanLoading = false;
                //活动详情界面关闭
            }

            @Override
            public void onJsAction(String jsText){
                mIsJingXuanLoading = false;
                //js指令
            }
        });

        Log.e(SDKService.TAG, "ShowJingXuan OK");
        return "1";
    }

    private boolean mIsReturnBackLoading = false;
    public String ShowReturnBack(String paramJson) {
        // Uses the same guard pattern; the map also carries gameRoleVipLevel, set to the activity
        // type.
        if (mIsReturnBackLoading) return "0";
        mIsReturnBackLoading = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("activityType", "returnActivty");
        map.put("gameRoleVipLevel", "returnActivty");

        RoleInfo roleInfo = new RoleInfo.Builder()
                .setRoleId(SDKService.roleId)
                .setServerId(SDKService.serverID)
                .setLevel(SDKService.level)
                .setVip("returnActivty")
                .setOfflineTime("2000")
                .setParams(map)
                .build();
        PwrdSDKUIPlatform.getInstance().getActivityDetails(unity3DActivity, roleInfo,null, new IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                mIsReturnBackLoading = false;
                //获取活动详情失败,错误码，错误信息
            }

            @Override
            public void onWebClose() {
                mIsReturnBackLoading = false;
                //活动详情界面关闭
            }

            @Override
            public void onJsAction(String jsText) {
                mIsReturnBackLoading = false;
                //js指令
            }
        });

        Log.e(SDKService.TAG, "ShowReturnBack OK");
        return "1";
    }

    public void GetProductsInfo(String paramJson) {
        // Splits the parameter on ';' into product ids, so "a;b" gives [a, b]; a trailing ';' adds
        // no empty id, because split drops trailing empty strings. On success,
        // AndroidHelper.OnGetAndroidProcutsInfo receives one id!price; entry per product, such as
        // a!P1;b!P2;, with the closing semicolon kept. A failed query sends nothing.
        String[] strings = paramJson.split(";");
        ArrayList<String> productIds = new ArrayList<>();
        for(int i=0;i<strings.length;i++)
        {
            productIds.add(i,strings[i]);
        }
        PwrdSDKUIPlatform.getInstance().getProductList(unity3DActivity, productIds, new IPwrdSdkAPICallback.IPwrdGetProductsCallback() {
            @Override
            public void onQuerySuccess(List<Product> productList) {
                StringBuilder result = new StringBuilder();
                for(int i=0;i<productList.size();i++)
                {
                    result.append(productList.get(i).getProductId());
                    result.append("!");
                    result.append(productList.get(i).getSymbolPrice());
                    result.append(";");
                }
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnGetAndroidProcutsInfo", result.toString());
            }

            @Override
            public void onQueryFail() {
                //查询失败
            }
        });
        Log.e(SDKService.TAG, "getProductList OK");

    }

    public void CosUpload(String paramJson) {

    }

    public void CosDownload(String paramJson) {

    }

    public void CosDeleteFile(String paramJson) {

    }

    public void CosCreateDir(String paramJson) {

    }

    public void CosDeleteDir(String paramJson) {

    }

    public void AnchorSetInfoListener() {

    }

    public void AnchorDoStart(String paramJson) {

    }

    public void AnchorDoStartByRoomId(String paramJson) {

    }

    public void AnchorDoStop() {

    }

    public void AnchorPause() {

    }

    public void AnchorGetRoomList(String paramJson) {

    }

    public void AnchorSendChat(String paramJson) {

    }

    public void AnchorSendGift(String paramJson) {

    }

    public void seeQRCode() {

    }

}
