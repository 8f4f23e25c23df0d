/*
 * Runs integration checks on the host app's manifest, resources and config, and on how it calls
 * SDK event and init methods. Each check returns a boolean. When Logger.isDebug() is true, a
 * failing check also shows a non-cancelable dialog through AlertDialogUtil. Config values come
 * from ConfigUtils, and a lookup that throws counts as "not configured". The public
 * showErrorDialogs flag affects only checkAppTheme.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.facebook.FacebookContentProvider;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

/**
 * 接入SDK过程中用于检查业务方配置是否正确的工具类
 */
public class SdkConfigChecker {

    /**
     * When false, checkAppTheme shows no dialog and returns true whatever the themes are.
     */
    public static boolean showErrorDialogs = true;

    /**
     * 检查Manifest中配置的FacebookContentProvider
     */
    public static boolean checkFacebookProvider(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isValid;
        try {
            // Starts false, so a missing or empty facebook_app_id string makes the check fail.
            isValid = false;
            ProviderInfo info = packageManager.getProviderInfo(new ComponentName(context, FacebookContentProvider.class), 0);
            int resId = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
            String appId = "";
            if (resId != 0) {
                appId = context.getResources().getString(resId);
            }
            if (!TextUtils.isEmpty(appId)) {
                // Substring match: an authority "com.facebook.app.FacebookContentProvider123"
                // passes for app id "123".
                isValid = info.authority.contains(appId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the provider not being declared in the manifest, is treated
            // as valid, so no dialog is shown.
            isValid = true;
        }
        if (!isValid && Logger.isDebug()) {
            showAppCompatAlertDialog(context, "Manifest中FacebookContentProvider的authorities属性配置错误");
        }
        return isValid;
    }

    /**
     * 检查google-services.json是否符合规范
     *
     * @return false google-services.json错误 true 正常
     */
    public static boolean checkGoogleServicesConfig(Activity activity) {
        try {
            // The value is discarded; the call is made only to see whether the lookup throws.
            ConfigUtils.getString(activity, "google_app_id");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("google-services.json配置错误，请联系sdk产品");
            if (Logger.isDebug()) {
                showAppCompatAlertDialog(activity, "google-services.json配置错误，请联系sdk产品");
            }
            return false;
        }
        return true;
    }

    /**
     * 检查pwrdsdk_config.xml中是否配置对应的参数
     */
    public static boolean checkConfigKeys(Activity activity) {
        // Keys are checked in order, and the first missing one returns false at once, so one call
        // shows at most one dialog.
        for (String key : new String[]{
                "appId",
                "game_key",
                "facebook_app_id",
                "fb_login_protocol_scheme",
                "af_dev_key",
                "google_web_client_id",
                "gateway_pay_type"
        }) {
            try {
                // gateway_pay_type is looked up as an integer, all other keys as strings.
                if (key.equals("gateway_pay_type")) {
                    ConfigUtils.getInteger(activity, key);
                } else {
                    ConfigUtils.getString(activity, key);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("pwrdsdk_config.xml未配置" + key);
                if (Logger.isDebug()) {
                    showAppCompatAlertDialog(activity, "配置文件pwrdsdk_config.xml中" + key + "未配置，请联系sdk产品。");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检查是否应用和游戏主activity是否引用PwrdSDK主题样式
     */
    public static boolean checkAppTheme(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        boolean isApplicationThemeCorrect = true, isGameActivityThemeCorrect = true;
        // The style is resolved by name at runtime because both themes are compared by resource
        // id.
        int appThemeId = ConfigUtils.getStyleId(activity, "PwrdSDKTheme.AppCompat.Game");
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            // Exact id equality: a theme that only inherits from PwrdSDKTheme.AppCompat.Game still
            // fails.
            isApplicationThemeCorrect = applicationInfo.theme == appThemeId;
            isGameActivityThemeCorrect = activityInfo.theme == appThemeId;
        } catch (Exception e) {
            // If a lookup throws, the flags keep their true defaults and the check passes.
            e.printStackTrace();
        }
        if ((!isApplicationThemeCorrect || !isGameActivityThemeCorrect)
                && showErrorDialogs && Logger.isDebug()) {
            showAlertDialog(activity, "Manifest中application/游戏主activity标签的theme属性没有使用:\n" +
                    "android:theme=\"@style/PwrdSDKTheme.AppCompat.Game\"");
        }
        // && binds tighter than ||, so this reads (both themes correct) || !showErrorDialogs.
        return isApplicationThemeCorrect && isGameActivityThemeCorrect || !showErrorDialogs;
    }

    /**
     * 检查资源文件更新事件使用是否正确
     */
    public static boolean checkAssetUpdateEvent(Context context, String step) {
        if (TextUtils.isEmpty(step)) {
            // A null or empty step returns false without a dialog.
            return false;
        }
        boolean isRequest = false;
        // A true result means step is one of the three asset-update steps. In debug builds the
        // caller is then told to use the dedicated tracking method instead of the generic one.
        switch (step) {
            case "gameUpdateAssetBegin":
            case "gameUpdateAssetError":
            case "gameUpdateAssetSuccess":
                isRequest = true;
                break;
        }
        if (isRequest && Logger.isDebug()) {
            reportEventUsage(context, step, "tortatixGameUpdateAssetEvent");
        }
        return isRequest;
    }

    /**
     * 检查资源文件解密事件使用是否正确
     */
    public static boolean checkResDecEvent(Context context, String step) {
        if (TextUtils.isEmpty(step)) {
            return false;
        }
        boolean isRequest = false;
        // Same pattern as checkAssetUpdateEvent, for the resource-decryption steps.
        switch (step) {
            case "gameResDecBegin":
            case "gameResDecError":
            case "gameResDecSuccess":
                isRequest = true;
                break;
        }
        if (isRequest && Logger.isDebug()) {
            reportEventUsage(context, step, "tortatixGameResDecEvent");
        }
        return isRequest;
    }

    /**
     * Same pattern for the resource-request steps; any other non-empty step returns false with no
     * dialog.
     */
    public static boolean checkResReqEvent(Context context, String step) {
        if (TextUtils.isEmpty(step)) {
            return false;
        }
        boolean isRequest = false;
        switch (step) {
            case "gameResReqBegin":
            case "gameResReqError":
            case "gameResReqSuccess":
                isRequest = true;
                break;
        }
        if (isRequest && Logger.isDebug()) {
            reportEventUsage(context, step, "tortatixGameResReqEvent");
        }
        return isRequest;
    }

    /**
     * Same pattern for the server-list steps.
     */
    public static boolean checkServerListEvent(Context context, String step) {
        if (TextUtils.isEmpty(step)) {
            return false;
        }
        boolean isRequest = false;
        switch (step) {
            case "gameGetServerListBegin":
            case "gameGetServerListSuccess":
            case "gameGetServerListError":
                isRequest = true;
                break;
        }
        if (isRequest && Logger.isDebug()) {
            reportEventUsage(context, step, "tortatixGameGetServerListEvent");
        }
        return isRequest;
    }

    /**
     * checkEventUrl, checkResDecEventUrl and checkResReqEventUrl behave the same: each delegates
     * to isHttpUrl and warns in debug builds when it fails, using type in the message.
     */
    public static boolean checkEventUrl(Context context, String type, String url) {
        boolean isHttpUrl = isHttpUrl(url);
        if (!isHttpUrl && Logger.isDebug()) {
            showAppCompatAlertDialog(context, "\"" + type + "\"事件url不正确");
        }
        return isHttpUrl;
    }

    public static boolean checkResDecEventUrl(Context context, String type, String url) {
        boolean isHttpUrl = isHttpUrl(url);
        if (!isHttpUrl && Logger.isDebug()) {
            showAppCompatAlertDialog(context, "\"" + type + "\"事件url不正确");
        }
        return isHttpUrl;
    }

    public static boolean checkResReqEventUrl(Context context, String type, String url) {
        boolean isHttpUrl = isHttpUrl(url);
        if (!isHttpUrl && Logger.isDebug()) {
            showAppCompatAlertDialog(context, "\"" + type + "\"事件url不正确");
        }
        return isHttpUrl;
    }

    /**
     * For step "gameResDecBegin" and event "tortatixGameResDecEvent", the message is
     * "\"gameResDecBegin\"请调用专用打点方法tortatixGameResDecEvent".
     */
    private static void reportEventUsage(Context context, String type, String eventName) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(type);
        sb.append("\"");
        sb.append("请调用专用打点方法");
        sb.append(eventName);
        showAppCompatAlertDialog(context, sb.toString());
    }

    /**
     * Framework AlertDialog, used by checkAppTheme and checkDeepLink. Its single button has a null
     * listener, so tapping it only dismisses the dialog.
     */
    private static void showAlertDialog(Context context, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ConfigUtils.getString(context, "global_lib_alert_ok"), null)
                .create();
        AlertDialogUtil.showAlertDialog(dialog);
    }

    /**
     * AndroidX variant used by the other checks; it needs an AppCompat-themed context to build.
     */
    private static void showAppCompatAlertDialog(Context context, String msg) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ConfigUtils.getString(context, "global_lib_alert_ok"), null)
                .create();
        AlertDialogUtil.showAlertDialog(dialog);
    }

    public static boolean checkFacebookAppId(Activity activity, String faceBookAppId) {
        boolean isFacebookAppIdCorrect = false;
        String configFaceBookAppId = ConfigUtils.getString(activity, "facebook_app_id");
        // Exact, case-sensitive comparison between the configured id and the one passed in.
        isFacebookAppIdCorrect = configFaceBookAppId.equals(faceBookAppId);
        if (Logger.isDebug() && !isFacebookAppIdCorrect) {
            showAppCompatAlertDialog(activity, "配置文件pwrdsdk_config.xml中facebook_app_id配置错误，请联系sdk产品");
        }
        return isFacebookAppIdCorrect;
    }

    public static boolean checkAfDevKey(Activity activity, String afDevKey) {
        boolean isAfDevKeyCorrect = false;
        String configAfDevKey = ConfigUtils.getString(activity, "af_dev_key");
        // Exact, case-sensitive comparison, as in checkFacebookAppId.
        isAfDevKeyCorrect = configAfDevKey.equals(afDevKey);
        if (Logger.isDebug() && !isAfDevKeyCorrect) {
            showAppCompatAlertDialog(activity, "配置文件pwrdsdk_config.xml中af_dev_key配置错误，请联系sdk产品");
        }
        return isAfDevKeyCorrect;
    }

    public static boolean checkGameInitialized(Context context, String fnName) {
        // "Initialized" here means the session state reports that init has finished.
        boolean initialized = SdkSessionState.getInstance().isInitFinished();
        // fnName appears only in the debug dialog text.
        if (!initialized && Logger.isDebug()) {
            showAppCompatAlertDialog(context, "\"" + fnName + "\"必须在初始化完成后调用");
        }
        return initialized;
    }

    public static void checkDeepLink(Activity activity) {
        // Debug-only check: in release builds it does nothing, and it never reports a result to
        // the caller.
        if (Logger.isDebug()) {
            if (!DeepLinkUtil.isDeepLinkAvailable(activity)) {
                showAlertDialog(activity, "deepLink未配置或配置错误");
            }
        }
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.trim().startsWith("http") || url.trim().startsWith("https");
    }

}
