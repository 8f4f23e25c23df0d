/*
 * Turns SDK lifecycle, login, UI, store and network calls into named events for the DfgaPlatform
 * analytics client. Most public methods either send a fixed event key through recordNamedEvent or
 * fill a string map from their arguments and pass it to uploadEvent. uploadEvent adds versionCode,
 * logs the payload and uploads it with a task argument of 4. recordNetErrorWithParams and
 * recordErrorWithoutParams go through uploadNetError instead. initAnalytics configures the
 * platform with the same task id and restartPlatform forwards to it, and neither records an event.
 * The class has no fields, so all its inputs come from the app context, config, shared preferences
 * and the session singleton.
 */
package com.tortatix.pwrdsdk_lib.moudle.record.recorder2;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brimemex.framework.base.device.MiitSDKListener;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.pwrdsdk_lib.pay.GatewayPayType;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkEventRecorder implements EventRecorder {

    @Override
    public void clickFastOtherLoginButton() {
        recordNamedEvent("clickFastOtherLoginButton");
    }

    @Override
    public void openOtherSettingsView() {
        recordNamedEvent("openOtherSettingsView");
    }

    @Override
    public void callLogout() {
        // The uploaded key is this literal, which differs in case from the method name, as with
        // the other "call" events here; renaming the method leaves the key unchanged.
        recordNamedEvent("calllogout");
    }

    @Override
    public void callOpenTermsByGame() {
        recordNamedEvent("callopenTermsByGame");
    }

    @Override
    public void clickLoginButtonOnMigrateCodeLoginView() {
        recordNamedEvent("clickLoginButtonOnMigrateCodeLoginView");
    }

    @Override
    public void clickBindAccountButton() {
        recordNamedEvent("clickBindAccountButton");
    }

    @Override
    public void clickDeleteNowButtonOnRestoreAccountView() {
        recordNamedEvent("clickDeleteNowButtonOnRestoreAccountView");
    }

    @Override
    public void callNewGuestLoginByGame() {
        recordNamedEvent("callnewGuestLoginByGame");
    }

    @Override
    public void callUserCenterBySdkView() {
        // The key names a different view than the method does; only the literal reaches the
        // platform.
        recordNamedEvent("calluserCenterByPwrdView");
    }

    @Override
    public void clickAreaButtonOnPhoneBindingView() {
        // The literal's spelling differs from the method name, and the literal is what gets sent
        // as the key.
        recordNamedEvent("clickAreaButtonOnPhoneBingingView");
    }

    @Override
    public void callGetDeviceTokens() {
        recordNamedEvent("callgetDeviceTokens");
    }

    @Override
    public void showFastLoginView() {
        recordNamedEvent("showFastLoginView");
    }

    @Override
    public void clickNewGuestButton() {
        recordNamedEvent("clickNewGuestButton");
    }

    @Override
    public void clickDeleteAccountButtonOnOtherSettingsView() {
        recordNamedEvent("clickDeleteAccountButtonOnOtherSettingsView");
    }

    @Override
    public void clickOtherSettingsButton() {
        recordNamedEvent("clickOtherSettingsButton");
    }

    @Override
    public void callLoginByGame() {
        recordNamedEvent("callloginByGame");
    }

    @Override
    public void clickAgreeAllButton() {
        recordNamedEvent("clickAgreeAllButton");
    }

    @Override
    public void showLoginView() {
        recordNamedEvent("showLoginView");
    }

    @Override
    public void callGuestLoginByGame() {
        recordNamedEvent("callguestLoginByGame");
    }

    @Override
    public void clickHelpButton() {
        recordNamedEvent("clickHelpButton");
    }

    @Override
    public void showTermsTips() {
        recordNamedEvent("showTermsTips");
    }

    @Override
    public void openPhoneLoginView() {
        recordNamedEvent("openPhoneLoginView");
    }

    @Override
    public void clickCancelButtonOnMigrateCodeLoginTipsView() {
        recordNamedEvent("clickCancelButtonOnMigrateCodeLoginTipsView");
    }

    @Override
    public void restartPlatform() {
        // No event is recorded here; the application context is only handed to the platform's
        // restart hook.
        Context context = AppContextProvider.getContext();
        DfgaPlatform.getInstance().onRestart(context);
    }

    @Override
    public void recordSessionPause() {
        recordNamedEvent("sessionPause");
    }

    @Override
    public void callCheckThirdUserByGame() {
        recordNamedEvent("callcheckThirdUserByGame");
    }

    @Override
    public void showBindView() {
        recordNamedEvent("showBindView");
    }

    @Override
    public void initAnalytics(@NonNull MiitSDKListener listener) {
        Context context = AppContextProvider.getContext();
        // parseInt throws NumberFormatException when the appId config value is missing or is not a
        // decimal integer, so initAppInfo is then never reached.
        int appId = Integer.parseInt(ConfigUtils.getConfigValue(context, "appId"));
        // The one appId fills both app id fields, and the gateway pay type string fills both
        // channel and media id. Task id 4 matches the task argument that uploadEvent and
        // uploadNetError pass. The advertising and attribution ids are whatever SpHelper holds
        // right now, so values stored later are not passed here.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(4)
                .setAppId(appId)
                .setOneAppId(appId)
                .setChannelId(GatewayPayType.getGatewayPayType(context))
                .setPlatform(GatewayPayType.getGatewayPayTypeCode(context))
                .setMediaId(GatewayPayType.getGatewayPayType(context))
                .setTaskVersion("1.12.1")
                .setAccessType(AccessType.OVERSEA)
                .setAdId(SpHelper.getString("preference_param_advertising_id"))
                .setAfId(SpHelper.getString("preference_param_appsflyer_id"))
                .setMiitSDKListener(listener::onMiitSDKFinishValidation)
                .setDebugMode(Logger.isDebug());
        // The domain overrides are optional: a missing dfga block, or a null domain within it,
        // just leaves that setter uncalled.
        GameDomainConfig.DfgaDomainConfig dfgaDomainConfig = SdkSessionState.getInstance().getDomainConfig().getDfgaDomainConfig();
        if (dfgaDomainConfig != null) {
            if (dfgaDomainConfig.getClientLogDomain() != null) {
                builder.setClientLogDomain(dfgaDomainConfig.getClientLogDomain());
            }
            if (dfgaDomainConfig.getLogxDomain() != null) {
                builder.setLogxDomain(dfgaDomainConfig.getLogxDomain());
            }
        }
        // The config is built only after the optional domains have been applied, so any further
        // builder settings must come before this line.
        DfgaPlatform.getInstance().initAppInfo(context, builder.builder());
    }

    @Override
    public void callOpenAIHelpFAQS() {
        recordNamedEvent("callopenAIHelpFAQS");
    }

    @Override
    public void recordLoginSuccess(String type, String uid, String loginWay) {
        Map<String, String> map = new HashMap<>(4);
        map.put("type", type);
        map.put("uid", uid);
        map.put("loginway", loginWay);
        // This is the success counterpart of recordLoginFail, which sends error in place of uid.
        uploadEvent("loginSuccessSDK", map);
    }

    @Override
    public void recordOpenTermsWhenLogin(String url, String result) {
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("result", result);
        uploadEvent("openTermsViewWhenLogin", map);
    }

    @Override
    public void clickAreaButtonOnPhoneLoginView() {
        recordNamedEvent("clickAreaButtonOnPhoneLoginView");
    }

    @Override
    public void openFastLoginListView() {
        recordNamedEvent("openFastLoginListView");
    }

    @Override
    public void loginBegin() {
        recordNamedEvent("loginBegin");
    }

    @Override
    public void clickFastLoginButton() {
        recordNamedEvent("clickFastLoginButton");
    }

    @Override
    public void clickLoginButtonOnPhoneLoginView() {
        recordNamedEvent("clickLoginButtonOnPhoneLoginView");
    }

    @Override
    public void recordCancelButton(String type, String uid) {
        Map<String, String> map = new HashMap<>(3);
        map.put("type", type);
        map.put("uid", uid);
        uploadEvent("clickCancelButton", map);
    }

    @Override
    public void callOpenAIHelpElva() {
        recordNamedEvent("callopenAIHelpElva");
    }

    @Override
    public void recordCustomEvent(String eventName) {
        // Here the caller's string becomes the key directly, and the payload holds only
        // versionCode.
        recordNamedEvent(eventName);
    }

    @Override
    public void clickRestoreAccountButtonOnRestoreAccountView() {
        recordNamedEvent("clickRestoreAccountButtonOnRestoreAccountView");
    }

    @Override
    public void recordLoginSdk(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        uploadEvent("loginSDK", map);
    }

    @Override
    public void clickTermsButton() {
        recordNamedEvent("clickTermsButton");
    }

    @Override
    public void clickChangeAccountButton() {
        recordNamedEvent("clickChangeAccountButton");
    }

    @Override
    public void clickSaveButtonOnMigrateCodeView() {
        recordNamedEvent("clickSaveButtonOnMigrateCodeView");
    }

    @Override
    public void clickDeviceButton() {
        recordNamedEvent("clickDeviceButton");
    }

    @Override
    public void openPhoneBindingView() {
        recordNamedEvent("openPhoneBindingView");
    }

    @Override
    public void clickLoginButtonOnPhoneBindingView() {
        recordNamedEvent("clickLoginButtonOnPhoneBindingView");
    }

    @Override
    public void clickPPTipsOnLoginPage() {
        recordNamedEvent("clickPPTipsOnLoginPage");
    }

    @Override
    public void clickNewLoginButton() {
        recordNamedEvent("clickNewLoginButton");
    }

    @Override
    public void startSdk() {
        recordNamedEvent("startSDK");
    }

    @Override
    public void clickSetMigrateCodeButton() {
        recordNamedEvent("clickSetMigrateCodeButton");
    }

    @Override
    public void clickSendButtonOnPhoneBindingView() {
        recordNamedEvent("clickSendButtonOnPhoneBindingView");
    }

    @Override
    public void callThirdLoginByGame() {
        recordNamedEvent("callthirdLoginByGame");
    }

    @Override
    public void callSetLanguage() {
        recordNamedEvent("callsetLanguage");
    }

    @Override
    public void showUserCenterView() {
        recordNamedEvent("showUserCenterView");
    }

    @Override
    public void recordObbMatch() {
        // Passing null is allowed because uploadEvent replaces it with a new map; getObb relies on
        // the same thing.
        uploadEvent("obbMatch", null);
    }

    @Override
    public void clickEnterGameButton() {
        recordNamedEvent("clickEnterGameButton");
    }

    @Override
    public void callGetLocalLanguages() {
        recordNamedEvent("callgetLocalLanguages");
    }

    @Override
    public void openHelpView() {
        recordNamedEvent("openHelpView");
    }

    @Override
    public void clickDeleteTokenButton() {
        recordNamedEvent("clickDeleteTokenButton");
    }

    @Override
    public void clickLoginButtonOnMigrateCodeLoginTipsView() {
        recordNamedEvent("clickLoginButtonOnMigrateCodeLoginTipsView");
    }

    @Override
    public void startGame() {
        recordNamedEvent("startGame");
    }

    @Override
    public void callGetUserInfo() {
        recordNamedEvent("callgetUserInfo");
    }

    /**
     * Each parameterless event gets its own fresh mutable map, because uploadEvent writes
     * versionCode into whatever map it receives. The uploaded payload is then just versionCode.
     */
    private void recordNamedEvent(String eventName) {
        uploadEvent(eventName, new HashMap<>(1));
    }

    @Override
    public void recordCreateButton(String type, String uid, String result) {
        Map<String, String> map = new HashMap<>(4);
        map.put("type", type);
        map.put("uid", uid);
        map.put("result", result);
        uploadEvent("clickCreateButton", map);
    }

    @Override
    public void recordShareOtherPlatforms(String type) {
        Map<String, String> map = new HashMap<>(2);
        map.put("type", type);
        uploadEvent("callShareOtherPlatforms", map);
    }

    @Override
    public void recordGetAdid(String adId, String time) {
        Map<String, String> map = new HashMap<>(3);
        map.put("adid", adId);
        map.put("time", time);
        uploadEvent("getAdid", map);
    }

    @Override
    public void recordResultEvent(String event, String result) {
        Map<String, String> map = new HashMap<>(2);
        map.put("result", result);
        // The caller chooses the event key. A null result is stored as a null value, since HashMap
        // accepts one.
        uploadEvent(event, map);
    }

    @Override
    public void recordProductsToHuawei(String products) {
        Map<String, String> map = new HashMap<>(1);
        map.put("products", products);
        uploadEvent("finishGetProductsToHuawei", map);
    }

    @Override
    public void recordNewGuestView(String type, String uid) {
        Map<String, String> map = new HashMap<>(3);
        map.put("type", type);
        map.put("uid", uid);
        uploadEvent("showNewGuestView", map);
    }

    @Override
    public void recordInvalidProductIdToHuawei(String products) {
        Map<String, String> map = new HashMap<>(1);
        map.put("products", products);
        uploadEvent("invalidProductIdToHuawei", map);
    }

    @Override
    public void clickSendButtonOnPhoneLoginView() {
        recordNamedEvent("clickSendButtonOnPhoneLoginView");
    }

    @Override
    public void recordOpenTermsSubpage(String url, String result) {
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("result", result);
        uploadEvent("openTermsSubpageView", map);
    }

    @Override
    public void callGuestBindThirdByGame() {
        recordNamedEvent("callguestBindThirdByGame");
    }

    @Override
    public void recordErrorWithoutParams(String url, String errorCode) {
        // A null map is passed on, which uploadNetError replaces. For example, (url, "500")
        // uploads url, "500", an empty message and a payload holding only versionCode.
        recordNetErrorWithParams(url, errorCode, null);
    }

    @Override
    public void recordObbUnmatch(String result) {
        Map<String, String> map = new HashMap<>(2);
        map.put("result", result);
        uploadEvent("obbUnmatch", map);
    }

    @Override
    public void recordNoConsumeErrorToHuawei(String products, String error) {
        Map<String, String> map = new HashMap<>(2);
        // The parameter is named products but is stored under productid; the map key is what the
        // platform receives.
        map.put("productid", products);
        map.put("error", error);
        uploadEvent("queryNoConsumeErrorToHuawei", map);
    }

    @Override
    public void recordProductErrorToHuawei(String products, String errorCode) {
        Map<String, String> map = new HashMap<>(2);
        map.put("products", products);
        map.put("errorCode", errorCode);
        uploadEvent("queryProductErrorToHuawei", map);
    }

    @Override
    public void openDeviceView() {
        recordNamedEvent("openDeviceView");
    }

    @Override
    public void recordDisagreePushTerms(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        uploadEvent("disagreePushTerms", map);
    }

    @Override
    public void getObb() {
        uploadEvent("getObb", null);
    }

    @Override
    public void recordAgreePushTerms(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        uploadEvent("agreePushTerms", map);
    }

    @Override
    public void clickDeleteDeviceButton(String result) {
        Map<String, String> map = new HashMap<>(2);
        map.put("result", result);
        uploadEvent("clickDeleteDeviceButton", map);
    }

    @Override
    public void recordSlowRequest(String url, Map<String, String> params) {
        // url goes into the caller's own map before upload, so params must be non-null and
        // mutable, and afterwards it also holds url and versionCode.
        params.put("url", url);
        uploadEvent("sdkSlowRequest", params);
    }

    /**
     * This is the shared path for every event except the uploadNetError ones. A null map is
     * replaced; otherwise the caller's map is changed in place. versionCode is turned into a
     * string because the payload is Map<String, String>, and it overwrites any versionCode the
     * caller set. The log line comes before the upload and shows the exact payload sent.
     */
    private void uploadEvent(String eventName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>(1);
        }
        Context context = AppContextProvider.getContext();
        params.put("versionCode", String.valueOf(DeviceInfoUtil.getVersionCode(context)));
        Logger.debug("acme event name: " + eventName + ", params: " + params);
        // 4 is the same task id set in initAnalytics.
        DfgaPlatform.getInstance().uploadEvent(context, 4, eventName, params);
    }

    @Override
    public void beginGetProductsToHuawei(String products) {
        Map<String, String> map = new HashMap<>(1);
        map.put("products", products);
        uploadEvent("beginGetProductsToHuawei", map);
    }

    @Override
    public void recordShareResult(String type, String result) {
        Map<String, String> map = new HashMap<>(3);
        map.put("type", type);
        map.put("result", result);
        uploadEvent("shareOtherPlatformsResult", map);
    }

    @Override
    public void supplementOrderToHuawei(String productId, String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("productid", productId);
        map.put("uid", uid);
        uploadEvent("supplementOrderToHuawei", map);
    }

    @Override
    public void recordEventWithUid(String event, Map<String, String> map) {
        // The session uid replaces any uid the caller put in the map, while with no logged-in user
        // the caller's uid, if any, is kept. For example, a map {uid=a} with session uid b uploads
        // uid=b.
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (map == null) {
            map = new HashMap<>();
        }
        if (userInfo != null) {
            map.put("uid", userInfo.getUid());
        }
        uploadEvent(event, map);
    }

    @Override
    public void recordPayToHuawei(String productId, String uid, String orderId, String result, String errorCode) {
        Map<String, String> map = new HashMap<>(5);
        map.put("productid", productId);
        map.put("uid", uid);
        map.put("orderid", orderId);
        map.put("result", result);
        map.put("errorCode", errorCode);
        uploadEvent("payToHuawei", map);
    }

    @Override
    public void recordLoginFail(String type, String loginWay, String error) {
        Map<String, String> map = new HashMap<>(4);
        map.put("type", type);
        map.put("loginway", loginWay);
        map.put("error", error);
        uploadEvent("loginFailSDK", map);
    }

    /**
     * versionCode is written into the caller's map, not a copy. The library name and version
     * strings are fixed literals sent with every network error.
     */
    private void uploadNetError(String url, String errorCode, String errorMsg, Map<String, String> params) {
        // Replacing null here lets recordErrorWithoutParams pass no map at all.
        if (params == null) {
            params = new HashMap<>(1);
        }
        Context context = AppContextProvider.getContext();
        params.put("versionCode", String.valueOf(DeviceInfoUtil.getVersionCode(context)));
        Logger.debug("RecorderForBase--- eventKey : uploadNetError, params :" + params);
        DfgaPlatform.getInstance().uploadNetError(context, 4, url, errorCode, errorMsg, "retrofit", "2.4.0", params);
    }

    @Override
    public void callOpenPPTipsByGame() {
        recordNamedEvent("callopenPPTipsByGame");
    }

    @Override
    public void recordNewLogin(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        // Only uid and versionCode are sent here; unlike AdEventSender.recordNewLogin, there is no
        // New_Login=1 flag.
        uploadEvent("New_Login", map);
    }

    @Override
    public void recordEvent(String event, Map<String, String> map) {
        // The caller's map is forwarded as it is, apart from the versionCode that uploadEvent
        // writes into it, and a null map is accepted.
        uploadEvent(event, map);
    }

    @Override
    public void recordNetErrorWithParams(String url, String errorCode, Map<String, String> params) {
        // This goes through the platform's network-error upload rather than uploadEvent, and
        // errorMsg is always empty on this path.
        uploadNetError(url, errorCode, "", params);
    }

    @Override
    public void recordNetworkError(String url, String errorCode, String errorMsg, Map<String, String> params) {
        // This sends an ordinary sdkNetworkError event, so the three error fields become payload
        // entries and overwrite any same-named keys already in the caller's map. params must be
        // non-null and mutable.
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        uploadEvent("sdkNetworkError", params);
    }

    @Override
    public void recordConformOrderToHuawei(String productId, String uid, String result, String errorMsg) {
        Map<String, String> map = new HashMap<>(4);
        map.put("productid", productId);
        map.put("uid", uid);
        map.put("result", result);
        map.put("errorMsg", errorMsg);
        uploadEvent("conformOrderToHuawei", map);
    }

    @Override
    public void recordDeleteToHuawei(String productId, String uid, String orderId, String result, String errorCode) {
        Map<String, String> map = new HashMap<>(5);
        map.put("productid", productId);
        map.put("uid", uid);
        map.put("orderid", orderId);
        map.put("result", result);
        map.put("errorCode", errorCode);
        uploadEvent("deleteToHuawei", map);
    }
}
