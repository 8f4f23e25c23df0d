/*
 * Declares every analytics hook the SDK can fire: lifecycle and start-up steps, button clicks and
 * view openings, login, share and terms outcomes, store purchase steps, and network errors. Every
 * method returns void and works as a fire-and-forget event. SdkEventRecorder turns most of them
 * into one uploaded event, whose key is a fixed literal or a caller string and whose payload comes
 * from the arguments. initAnalytics sets up the analytics platform and restartPlatform forwards a
 * restart; neither records an event of its own.
 */
package com.tortatix.pwrdsdk_lib.moudle.record.recorder2;

import androidx.annotation.NonNull;

import com.brimemex.framework.base.device.MiitSDKListener;

import java.util.Map;

public interface EventRecorder {

    void clickFastOtherLoginButton();

    void openOtherSettingsView();

    void callLogout();

    void callOpenTermsByGame();

    void clickLoginButtonOnMigrateCodeLoginView();

    void clickBindAccountButton();

    void clickDeleteNowButtonOnRestoreAccountView();

    void callNewGuestLoginByGame();

    void callUserCenterBySdkView();

    void clickAreaButtonOnPhoneBindingView();

    void callGetDeviceTokens();

    void showFastLoginView();

    void clickNewGuestButton();

    void clickDeleteAccountButtonOnOtherSettingsView();

    void clickOtherSettingsButton();

    void callLoginByGame();

    void clickAgreeAllButton();

    void showLoginView();

    void callGuestLoginByGame();

    void clickHelpButton();

    void showTermsTips();

    void openPhoneLoginView();

    void clickCancelButtonOnMigrateCodeLoginTipsView();

    void restartPlatform();

    /**
     * The app went to the background while a user is logged in.
     */
    void recordSessionPause();

    void callCheckThirdUserByGame();

    void showBindView();

    /**
     * The listener receives the platform's validation-finished callback. In SdkEventRecorder, an
     * appId config value that is not an integer makes this throw before any setup happens.
     */
    void initAnalytics(@NonNull MiitSDKListener listener);

    void recordNewLogin(String uid);

    void callOpenAIHelpFAQS();

    void recordOpenTermsWhenLogin(String url, String result);

    void clickAreaButtonOnPhoneLoginView();

    void openFastLoginListView();

    void loginBegin();

    void clickFastLoginButton();

    void clickLoginButtonOnPhoneLoginView();

    void recordCancelButton(String type, String uid);

    void callOpenAIHelpElva();

    /**
     * The given name itself is sent as the event key, with no payload entries of its own.
     */
    void recordCustomEvent(String eventName);

    void clickRestoreAccountButtonOnRestoreAccountView();

    void recordLoginSdk(String uid);

    void clickTermsButton();

    void clickChangeAccountButton();

    void clickSaveButtonOnMigrateCodeView();

    void clickDeviceButton();

    void openPhoneBindingView();

    void clickLoginButtonOnPhoneBindingView();

    void clickPPTipsOnLoginPage();

    void clickNewLoginButton();

    void startSdk();

    void clickSetMigrateCodeButton();

    void clickSendButtonOnPhoneBindingView();

    void callThirdLoginByGame();

    void callSetLanguage();

    void showUserCenterView();

    void clickEnterGameButton();

    void callGetLocalLanguages();

    void openHelpView();

    void clickDeleteTokenButton();

    void clickLoginButtonOnMigrateCodeLoginTipsView();

    void startGame();

    void callGetUserInfo();

    void recordObbMatch();

    void recordCreateButton(String type, String uid, String result);

    void recordShareOtherPlatforms(String type);

    void callOpenPPTipsByGame();

    /**
     * In SdkEventRecorder the map may be null. When it is not null, versionCode is written into
     * it, so the caller sees that entry afterwards.
     */
    void recordEvent(String event, Map<String, String> map);

    /**
     * The event key comes from the caller, and result is the only argument-derived payload entry.
     */
    void recordResultEvent(String event, String result);

    void recordProductsToHuawei(String products);

    void recordNewGuestView(String type, String uid);

    void recordInvalidProductIdToHuawei(String products);

    void clickSendButtonOnPhoneLoginView();

    void recordOpenTermsSubpage(String url, String result);

    void callGuestBindThirdByGame();

    void recordObbUnmatch(String result);

    void recordNoConsumeErrorToHuawei(String products, String error);

    void recordProductErrorToHuawei(String products, String errorCode);

    void openDeviceView();

    void recordDisagreePushTerms(String uid);

    void getObb();

    void recordAgreePushTerms(String uid);

    void clickDeleteDeviceButton(String result);

    /**
     * SdkEventRecorder writes url into params, so params must be a non-null, mutable map.
     */
    void recordSlowRequest(String url, Map<String, String> params);

    /**
     * This is sent as an ordinary event with the error fields in its payload.
     * recordNetErrorWithParams and recordErrorWithoutParams use the platform's separate
     * network-error upload instead.
     */
    void recordNetworkError(String url, String errorCode, String errorMsg, Map<String, String> map);

    void recordNetErrorWithParams(String url, String errorCode, Map<String, String> map);

    void beginGetProductsToHuawei(String products);

    void recordLoginFail(String type, String loginWay, String error);

    void supplementOrderToHuawei(String productId, String uid);

    /**
     * In SdkEventRecorder this behaves like recordNetErrorWithParams with no map, and the error
     * message sent is empty.
     */
    void recordErrorWithoutParams(String url, String errorCode);

    void recordConformOrderToHuawei(String productId, String uid, String result, String errorMsg);

    void recordPayToHuawei(String productId, String uid, String orderId, String result, String errorCode);

    void recordShareResult(String type, String result);

    void recordGetAdid(String adId, String time);

    void recordLoginSuccess(String type, String uid, String loginWay);

    void recordDeleteToHuawei(String productId, String uid, String orderId, String result, String errorCode);

    /**
     * If a user is logged in, the current session's uid replaces any uid already in the map.
     */
    void recordEventWithUid(String event, Map<String, String> map);
}
