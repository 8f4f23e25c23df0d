/*
 * Opens a customer-support SDK's FAQ screen or chat (Elva) screen for a player, and initializes
 * that SDK when it is first needed. Each open records a pending flag, the caller's callback, the
 * current locale and a parameter map. If the SDK is ready, the screen is shown at once. Otherwise
 * a loading dialog appears, the server config is fetched, and the SDK is initialized with the app
 * id, secret and domain held in the session. The SDK's init callback is moved to the main thread,
 * and from there ready is set, loading is dismissed, success is reported and whichever screen is
 * pending is shown.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.util.DialogUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

import sdk.base.lib.res.ConfigUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.AIHelpConfigBean;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GetConfigObserver;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so only one open is tracked at a time and a later open replaces the
 * callback and params. While chatSdkReady is false, config is fetched, the SDK is initialized,
 * and the pending view is shown from the init callback.
 */
public class AIHelpPlatform {
    /**
     * Held weakly so this static field does not keep the dialog reachable; dismissLoading clears
     * it.
     */
    private static WeakReference<LoadingDialog> loadingDialog;
    /**
     * Stored once, so each initChatSdk call registers the same callback object.
     */
    private static ELvaChatServiceSdk.OnInitializationCallback initCallback = AIHelpPlatform::onInitialized;
    /**
     * Callback of the most recent open; both notify methods clear it after reporting.
     */
    private static IPwrdSdkAPICallback.IOpenAIHelpCallback openCallback;
    /**
     * Locale string captured at open time; applyLanguage consumes it and sets it back to null, so
     * the SDK language is set once per open.
     */
    private static String language;
    private static volatile boolean initRequested;
    /**
     * Set by openElva and cleared by showElva or notifyOpenFailed; init success shows the chat
     * only while this is true.
     */
    private static volatile boolean elvaPending;
    /**
     * Same role as elvaPending, for the FAQ screen.
     */
    private static volatile boolean faqPending;
    /**
     * Set once the chat SDK reports that it is initialized.
     */
    private static volatile boolean chatSdkReady;

    /**
     * Built by the latest openFaq and read again by onInitSuccess after an asynchronous init.
     */
    private static HashMap<String, Object> faqParams;
    private static ElvaParams elvaParams;
    /**
     * Copied into every later parameter map; changing it affects only opens made after the change.
     */
    private static Map<String, String> customParams;

    /**
     * Clearing the callback means each open reports at most once; a failed open stays unshown.
     */
    private static void notifyOpenFailed() {
        elvaPending = faqPending = false;
        if (openCallback != null) {
            openCallback.onOpenFail();
            openCallback = null;
        }
    }

    /**
     * The callback is cleared after use, so on a later init success, notifyOpenSuccess does
     * nothing for an open that already reported.
     */
    private static void notifyOpenSuccess() {
        if (openCallback != null) {
            openCallback.onOpenSuccess();
            openCallback = null;
        }
    }

    /**
     * If the dialog was already collected, the reference is left as is and nothing is dismissed.
     */
    private static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.get() != null) {
            DialogUtils.dismiss(loadingDialog.get());
            loadingDialog = null;
        }
    }

    /**
     * openElva always sets elvaParams together with elvaPending, so the empty object only
     * satisfies showElva's non-null parameter when no chat is pending, and showElva then ignores
     * it.
     */
    private static ElvaParams getOrCreateElvaParams() {
        ElvaParams tmpParams = elvaParams;
        return tmpParams == null ? new ElvaParams() : tmpParams;
    }

    /**
     * Runs on the main thread, posted from onInitialized. Both show calls are made, and each
     * checks its own pending flag; faqParams may be null when no FAQ was opened, but showFaqs
     * returns before using it because faqPending is false.
     */
    private static void onInitSuccess() {
        chatSdkReady = true;
        dismissLoading();
        notifyOpenSuccess();
        showElva(getOrCreateElvaParams());
        showFaqs(faqParams);
        Logger.info("--AIHelperAssistPlatform--AIHelp init success");
    }

    private static void onInitialized() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(AIHelpPlatform::onInitSuccess);
    }

    /**
     * Converts the captured locale string with normalizeLanguage before passing it to the SDK;
     * with no captured locale, the SDK language is left unchanged.
     */
    private static void applyLanguage() {
        if (language != null) {
            String aihelpLang = LanguageUtil.normalizeLanguage(language);

            Logger.debug("--AIHelperAssistPlatform--set AIHelp language (sdk type): " + language);
            Logger.debug("--AIHelperAssistPlatform--set AIHelp language (AIHelp type): " + aihelpLang);
            ELvaChatServiceSdk.setSDKLanguage(aihelpLang);
            language = null;
        }
    }

    public static void openFaq(Activity activity, String uid, String roleId, String roleName, String serverId,
                               IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        faqPending = true;
        language = LanguageUtil.localeToString(LanguageUtil.getCurrentLocale(activity));
        openCallback = callback;
        faqParams = buildFaqParams(activity, uid, roleName, roleId, serverId);

        // When ready, success is reported before the screen is shown. When not ready, success is
        // reported later by onInitSuccess, or failure by fetchConfig.
        if (chatSdkReady) {
            notifyOpenSuccess();
            showFaqs(faqParams);
        } else {
            loadingDialog = new WeakReference<>(DialogUtils.showLoading(activity));
            fetchConfig(activity, uid, roleName);
        }
    }

    /**
     * Keys set by the build methods are put after these, so they replace a custom entry with the
     * same key.
     */
    public static void setCustomParams(Map<String, String> params) {
        customParams = params;
    }

    public static void initIfConfigured(Activity context, String uid, String username) {
        // Below API 28, no SDK init is started here.
        if (Build.VERSION.SDK_INT < 28) {
            Logger.info("--AIHelperAssistPlatform--PhoneSystemVersion is less android 9.0");
            return;
        }

        AIHelpConfigBean config = SdkSessionState.getInstance().getAiHelpConfig();
        // Starts init only when config exists, init has not been requested, and the chat SDK is
        // not initialized yet.
        if (config != null && !initRequested && !chatSdkReady) {
            initRequested = true;
            // The arguments follow the constructor's order: secret, domain, app id, user id, user
            // name.
            initChatSdk(context, new AIHelpInitInfo(config.getAppSecret(), config.getDomain(), config.getAppId(),
                    uid, username));
        }
    }

    public static void openElva(Activity activity, String uid, String roleId, String roleName, String serverId,
                                IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        elvaPending = true;
        language = LanguageUtil.localeToString(LanguageUtil.getCurrentLocale(activity));
        openCallback = callback;
        elvaParams = new ElvaParams();
        elvaParams.userName = roleName;
        elvaParams.userId = uid;
        elvaParams.extra = serverId;
        // Before the AIHelp config is in the session there is no value yet; fetchConfig below
        // reports a missing config.
        AIHelpConfigBean config = SdkSessionState.getInstance().getAiHelpConfig();
        // Null until the AIHelp config is in the session.
        elvaParams.showVip = config == null ? null : config.getShowVip();
        elvaParams.params = buildElvaParams(activity, roleId);

        if (chatSdkReady) {
            notifyOpenSuccess();
            showElva(elvaParams);
        } else {
            loadingDialog = new WeakReference<>(DialogUtils.showLoading(activity));
            fetchConfig(activity, uid, roleName);
        }
    }

    /**
     * applyConfig and finishInit run before the session config is read, so the config just fetched
     * is what gets checked next.
     */
    private static void fetchConfig(Activity activity, String uid, String roleName) {
        LibApiRequests.fetchConfig(activity, false).subscribe(
                new GetConfigObserver(activity, new GetConfigObserver.GetConfigCallback() {
                    @Override
                    public void onConfigLoaded(GetConfigBean getConfigBean) {
                        SdkInitializer.applyConfig(activity, getConfigBean);
                        SdkInitializer.finishInit(activity, getConfigBean);

                        AIHelpConfigBean config = SdkSessionState.getInstance().getAiHelpConfig();
                        // Init needs all three of app id, secret and domain to be non-empty;
                        // otherwise the open fails and a "not configured" toast is shown.
                        if (config != null && !TextUtils.isEmpty(config.getAppId()) &&
                                !TextUtils.isEmpty(config.getAppSecret()) &&
                                !TextUtils.isEmpty(config.getDomain())) {

                            initChatSdk(activity, new AIHelpInitInfo(config.getAppSecret(), config.getDomain(),
                                    config.getAppId(), uid, roleName));
                        } else {
                            dismissLoading();
                            notifyOpenFailed();
                            ToastUtil.show(ConfigUtils.getString(LanguageUtil.applyLocale(activity,
                                    LanguageUtil.getCurrentLocale(activity)), "global_lib_service_not_config"));
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Only error code -1 adds the "not configured" toast; every failure
                        // dismisses loading and reports failure.
                        if (errorCode == -1) {
                            ToastUtil.show(ConfigUtils.getString(LanguageUtil.applyLocale(activity,
                                    LanguageUtil.getCurrentLocale(activity)), "global_lib_service_not_config"));
                        }
                        dismissLoading();
                        notifyOpenFailed();
                    }
                }));
    }

    /**
     * The callback and user identity are set before init, so they are in place when the SDK
     * reports completion.
     */
    private static void initChatSdk(Activity activity, @NonNull AIHelpInitInfo info) {
        ELvaChatServiceSdk.setOnInitializedCallback(initCallback);
        ELvaChatServiceSdk.setUserId(info.userId);
        ELvaChatServiceSdk.setUserName(info.userName);
        ELvaChatServiceSdk.init(activity, info.appSecret, info.domain, info.appId);
    }

    @MainThread
    private static void showFaqs(@NonNull HashMap<String, Object> faqParams) {
        // The flag is cleared before showing, so a second call, such as a direct show followed by
        // init success, opens nothing more.
        if (faqPending) {
            faqPending = false;
            applyLanguage();
            ELvaChatServiceSdk.showFAQs(faqParams);
        }
    }

    @MainThread
    private static void showElva(@NonNull ElvaParams elvaParams) {
        // The flag is cleared first, as in showFaqs, so the chat opens at most once per openElva.
        if (elvaPending) {
            elvaPending = false;
            applyLanguage();
            ELvaChatServiceSdk.showElva(elvaParams.userName, elvaParams.userId, elvaParams.extra,
                    elvaParams.showVip, elvaParams.params);
        }
    }

    private static HashMap<String, Object> buildElvaParams(Context context, String roleId) {
        HashMap<String, Object> elvaParams = new HashMap<>();
        if (customParams != null) {
            elvaParams.putAll(customParams);
        }
        // Custom params go in first, so these fixed keys win on collision; for example, a custom
        // "roleId" is replaced by the role id passed in.
        elvaParams.put("pwrdSDKVersion", "1.12.1");
        elvaParams.put("versionCode", DeviceInfoUtil.getVersionCode(context));
        elvaParams.put("roleId", roleId);
        elvaParams.put("ndid", DeviceInfoUtil.getDeviceId(context));
        elvaParams.put("udid", DeviceInfoUtil.getDfgaUdid(context));

        Logger.debug("--AIHelperAssistPlatform-- elva : " + elvaParams.toString());
        return elvaParams;
    }

    /**
     * The role name is sent as "playerName".
     */
    private static HashMap<String, Object> buildFaqParams(Context context, String uid, String roleName, String roleId,
                                                          String serverId) {
        HashMap<String, Object> faqParams = new HashMap<>();
        if (customParams != null) {
            faqParams.putAll(customParams);
        }
        AIHelpConfigBean config = SdkSessionState.getInstance().getAiHelpConfig();
        // Null when the AIHelp config is not yet in the session.
        faqParams.put("showContactButtonFlag", config == null ? null : config.getShowVip());
        faqParams.put("playerUid", uid);
        faqParams.put("playerName", roleName);
        faqParams.put("serverId", serverId);
        faqParams.put("pwrdSDKVersion", "1.12.1");
        faqParams.put("versionCode", DeviceInfoUtil.getVersionCode(context));
        faqParams.put("roleId", roleId);
        faqParams.put("ndid", DeviceInfoUtil.getDeviceId(context));
        faqParams.put("udid", DeviceInfoUtil.getDfgaUdid(context));

        Logger.debug("--AIHelperAssistPlatform-- faq : " + faqParams.toString());
        return faqParams;
    }

    /**
     * Values passed to initChatSdk, gathered from the session config and the caller's ids.
     */
    static class AIHelpInitInfo {
        String appSecret;
        String domain;
        String appId;
        String userId;
        String userName;

        private AIHelpInitInfo(String appSecret, String domain, String appId, String userId, String userName) {
            this.appSecret = appSecret;
            this.domain = domain;
            this.appId = appId;
            this.userId = userId;
            this.userName = userName;
        }
    }

    /**
     * Arguments for showElva, built by openElva; params holds the extra map from buildElvaParams.
     */
    static class ElvaParams {
        String userName;
        String userId;
        String extra;
        String showVip;
        HashMap<String, Object> params;

        private ElvaParams() {
        }
    }
}
