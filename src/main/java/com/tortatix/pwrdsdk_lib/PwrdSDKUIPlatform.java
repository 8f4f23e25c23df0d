package com.tortatix.pwrdsdk_lib;

import android.app.Activity;
import android.content.Context;

import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_lib.account.TrackEventApi;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.ActivityBean;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GameLogoutObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityUserCenter;
import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;
import com.tortatix.pwrdsdk_share.factory.ShareObj;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Game-facing entry point for the calls that may show SDK screens (login, user centre, activity
 * pages, help chat) and for the game's event tracking. The methods hand their arguments, in the
 * same order, to PwrdSdkFacade, LoginAssistPlatform or TrackEventApi.
 */
public class PwrdSDKUIPlatform extends PwrdSDKGamePlatform {

    private static final PwrdSDKUIPlatform INSTANCE = new PwrdSDKUIPlatform();

    protected PwrdSDKUIPlatform() {
    }

    public static PwrdSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the SDK login screen, or logs in with the stored account; the result goes to the
     * login callback given to initPwrd.
     */
    public void loginByPwrdView(Activity activity) {
        if (!SdkConfigChecker.checkGameInitialized(activity, "loginByPwrdView")) {
            return;
        }
        LoginAssistPlatform.loginBySdkView(activity);
    }

    public void logout(Context context) {
        PwrdSdkFacade.logout(context);
    }

    /**
     * The order request goes through a UIObserver, which shows the server's message to the user.
     */
    @Override
    public void gameAddCash(Context context, String productId, String orderId, String roleId, String serverId,
                            String notifyUrl, String extraInfo, IPwrdSdkAPICallback.IPwrdPayCallback payCallback) {
        PwrdSdkFacade.addCash(context, productId, orderId, roleId, serverId, notifyUrl, extraInfo, payCallback, false);
    }

    public void shareOtherPlatforms(Context context, ShareObj shareObj, IPwrdSdkAPICallback.IShareCallback callback) {
        PwrdSdkFacade.share(context, shareObj, callback);
    }

    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId,
                               IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        PwrdSdkFacade.openAiHelpAlt(activity, roleId, roleName, serverId, callback);
    }

    public void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId,
                               IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        PwrdSdkFacade.openAiHelpFaq(activity, roleId, roleName, serverId, callback);
    }

    public void setLanguage(Context context, Locale locale) {
        PwrdSdkFacade.setLanguage(context, locale);
    }

    /**
     * With a null activityBean the role's first activity is opened. Failures of the list request
     * are also shown to the user.
     */
    public void getActivityDetails(Activity activity, RoleInfo roleInfo, ActivityBean activityBean,
                                   IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback callback) {
        PwrdSdkFacade.getActivityDetails(activity, null, roleInfo, activityBean, callback, true);
    }

    public void registerPwrdPush(Context context, String roleId, String serverId) {
        PwrdSdkFacade.registerPush(context, roleId, serverId);
    }

    public void userCenterByPwrdView(Context context, IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback callback) {
        if (!SdkConfigChecker.checkGameInitialized(context, "userCenterByPwrdView")) {
            return;
        }
        GameRecord.getEventStore().callUserCenterBySdkView();
        ActivityUserCenter.start(context, callback);
    }

    /**
     * Logs the current user out and, once the server has dropped the token, opens the login
     * screen. The logout callback hears the logout first, the login callback the next login.
     * With no user logged in, only the login screen opens.
     */
    public void uiSwitchAccount(final Context context) {
        if (!SdkConfigChecker.checkGameInitialized(context, "uiSwitchAccount")) {
            return;
        }
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (userInfo == null) {
            LoginAssistPlatform.loginBySdkView(context);
            return;
        }
        LibApiRequests.deleteToken(context, userInfo.getToken(), userInfo.getUid(), new GameLogoutObserver(context) {
            @Override
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                LoginAssistPlatform.loginBySdkView(context);
            }
        });
    }

    public void trackEventRoleCreate(Context context, String roleId, String serverId, String vip, String level,
                                     String ip, String port) {
        TrackEventApi.trackRoleCreate(context, roleId, serverId, vip, level, ip, port);
    }

    public void trackEventRoleLogin(Context context, String roleId, String serverId, String vip, String level,
                                    String ip, String port) {
        TrackEventApi.trackRoleLogin(context, roleId, serverId, vip, level, ip, port);
    }

    public void trackEventRoleLoginError(Context context, String roleId, String serverId, String vip, String level,
                                         String ip, String port) {
        TrackEventApi.trackRoleLoginError(context, roleId, serverId, vip, level, ip, port);
    }

    public void trackEventRoleUpdate(Context context, String roleId, String serverId, String vip, String level) {
        TrackEventApi.trackRoleUpdate(context, roleId, serverId, vip, level);
    }

    public void trackEventRoleLogout(Context context, String roleId, String serverId, String vip, String level) {
        TrackEventApi.trackRoleLogout(context, roleId, serverId, vip, level);
    }

    /**
     * params may be null.
     */
    public void tortatixTrackEvent(Context context, String eventName, Map<String, String> params) {
        TrackEventApi.trackEvent(context, eventName, params);
    }

    public void tortatixGameResReqEvent(Context context, String result, String url, String errorMsg) {
        TrackEventApi.trackResRequest(context, result, url, errorMsg);
    }

    public void tortatixGameUpdateAssetEvent(Context context, String result, String url, String errorMsg) {
        TrackEventApi.updateGameAsset(context, result, url, errorMsg);
    }

    public void tortatixGameGetServerListEvent(Context context, String result, String url, String errorMsg) {
        TrackEventApi.trackServerList(context, result, url, errorMsg);
    }

    public void trackEventAD(Context context, String eventName, HashMap<String, Object> params) {
        TrackEventApi.trackAdEvent(eventName, params);
    }
}
