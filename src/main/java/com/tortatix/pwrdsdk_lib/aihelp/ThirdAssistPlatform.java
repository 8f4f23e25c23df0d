/*
 * Starts sign-in, account binding and third-account lookup through login channels, and opens the
 * phone and migration-code screens. The three auth flows turn the int loginType into a channel
 * name for ThirdLoginManager. Each flow then hands its server request an observer that reports the
 * outcome, while auth cancel and failure are reported locally as 101 and 102. The screen openers
 * put the caller's listener into SdkSessionState before starting the activity, and the Bundle
 * carries only boolean flags.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tortatix.pwrdsdk_base.exception.AppUninstallException;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GameThirdBindObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameThirdGetInfoObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameThirdLoginObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityMigrationCodeLogin;
import com.tortatix.pwrdsdk_lib.ui.ActivityPhone;
import com.tortatix.pwrdsdk_lib.ui.FragmentMigrationCodeLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentPhone;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_login.LoginListener;
import com.tortatix.pwrdsdk_login.ThirdLoginManager;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;

/**
 * Third-party auth flows. Each one authenticates through ThirdLoginManager, stores the result in the
 * session, then calls the server with that stored ThirdInfo.
 */
public class ThirdAssistPlatform {
    /**
     * Copies every field of the auth result into a new ThirdInfo tagged with the channel and
     * replaces the session's ThirdInfo, so the last successful auth of any flow wins.
     */
    public static void saveThirdLoginInfo(String channel, ThirdLoginInfo loginInfo) {
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setThirdType(channel);
        thirdInfo.setThirdId(loginInfo.getThirdId());
        thirdInfo.setThirdAuthToken(loginInfo.getThirdToken());
        thirdInfo.setThirdUsername(loginInfo.getThirdName());
        thirdInfo.setThirdEmail(loginInfo.getThirdEmail());
        thirdInfo.setThirdAvatar(loginInfo.getThirdAvatar());
        thirdInfo.setGoogleId(loginInfo.getGoogleId());
        SdkSessionState.getInstance().setThirdInfo(thirdInfo);
    }

    public static void startPhoneLogin(Context context, FragmentPhone.PhoneResultListener listener) {
        // The phone login screen opens opaque, with the login flag set.
        openPhoneNonTransparent(context, true, listener);
    }

    public static void startPhoneBind(Context context, FragmentPhone.PhoneResultListener listener) {
        // Binding opens the transparent screen and also passes true as the login flag.
        openPhoneTransparent(context, true, listener);
    }

    private static void openPhoneTransparent(Context context, boolean isPhoneLogin, FragmentPhone.PhoneResultListener listener) {
        openPhoneActivity(context, isPhoneLogin, true, listener);
    }

    /**
     * The server login result goes through GameThirdLoginObserver, while cancel and failure go to
     * the session's login callback, which must be set before this call because it is used without
     * a null check.
     */
    public static void loginThird(final Context context, final int loginType) {
        ThirdLoginManager.getInstance().login(context, ConvertUtil.toLoginChannel(loginType), new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo loginInfo) {
                ThirdAssistPlatform.saveThirdLoginInfo(ConvertUtil.toLoginChannel(loginType), loginInfo);
                ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
                LibApiRequests.thirdLogin(context, loginType, thirdInfo, new GameThirdLoginObserver(context, loginType));
            }

            @Override
            public void onLoginCancel() {
                SdkSessionState.getInstance().getLoginCallback().onLoginCancel();

                // errorCode holds the event name for this login type, not a number; the 101 code
                // travels inside the reason string.
                String errorCode = ConvertUtil.toEventName(loginType);
                GameRecord.getEventStore().recordLoginFail(errorCode, "user", "101:third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Throwable e) {
                // The install hint is shown only when the failure is a missing app and a non-empty
                // hint exists for this login type; the hint is looked up twice.
                if (e instanceof AppUninstallException && !TextUtils.isEmpty(ConvertUtil.getAppNotInstalledHint(context, loginType))) {
                    ToastUtil.show(ConvertUtil.getAppNotInstalledHint(context, loginType));
                }

                // The session nickname is passed along with code 102.
                SdkSessionState.getInstance().getLoginCallback().onLoginFail(
                        102, "third_auth_fail",
                        SdkSessionState.getInstance().getNickname()
                );

                String errorCode = ConvertUtil.toEventName(loginType);
                // The exception message is appended to the reason, so the recorded text differs
                // from one failure to the next.
                GameRecord.getEventStore().recordLoginFail(errorCode, "user",
                        "102:third_auth_fail : " + e.getMessage());
            }
        });
    }

    /**
     * The token and uid go to the server together with the third info. Cancel and failure
     * map to 101 and 102, the same codes loginThird uses.
     */
    public static void bindThird(final Context context, final int loginType, final String token, final String uid, final IPwrdSdkAPICallback.IPwrdThirdBindCallback callback) {
        ThirdLoginManager.getInstance().login(context, ConvertUtil.toLoginChannel(loginType), new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo loginInfo) {
                ThirdAssistPlatform.saveThirdLoginInfo(ConvertUtil.toLoginChannel(loginType), loginInfo);
                ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
                // The server binds the newly authed third account using the token and uid given by
                // the caller, and GameThirdBindObserver delivers the outcome to callback.
                LibApiRequests.bindThird(context, token, uid, loginType, thirdInfo, new GameThirdBindObserver(context, callback));
            }

            @Override
            public void onLoginCancel() {
                callback.onBindFail(101, "third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Throwable e) {
                Logger.debug("---ThirdAssistPlatform---三方认证失败");
                if (e instanceof AppUninstallException && !TextUtils.isEmpty(ConvertUtil.getAppNotInstalledHint(context, loginType))) {
                    ToastUtil.show(ConvertUtil.getAppNotInstalledHint(context, loginType));
                }
                callback.onBindFail(102, "third_auth_fail");
            }
        });
    }

    /**
     * Runs third auth and asks the server for the user info tied to that third account. A user
     * must already be in the session, since its token is read without a null check.
     */
    public static void checkThirdUser(final Context context, final int loginType, final IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback callback) {
        ThirdLoginManager.getInstance().login(context, ConvertUtil.toLoginChannel(loginType), new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo loginInfo) {
                ThirdAssistPlatform.saveThirdLoginInfo(ConvertUtil.toLoginChannel(loginType), loginInfo);
                UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
                ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
                LibApiRequests.fetchThirdUserInfo(context, loginType, userInfo.getToken(), thirdInfo, new GameThirdGetInfoObserver(context, callback));
            }

            @Override
            public void onLoginCancel() {
                callback.onCheckFail(101, "third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Throwable e) {
                if (e instanceof AppUninstallException && !TextUtils.isEmpty(ConvertUtil.getAppNotInstalledHint(context, loginType))) {
                    ToastUtil.show(ConvertUtil.getAppNotInstalledHint(context, loginType));
                }
                callback.onCheckFail(102, "third_auth_fail");
            }
        });
    }

    public static void showPhoneLogin(Context context, FragmentPhone.PhoneResultListener listener) {
        openPhoneNonTransparent(context, false, listener);
    }

    private static void openPhoneNonTransparent(Context context, boolean isPhoneLogin, FragmentPhone.PhoneResultListener listener) {
        openPhoneActivity(context, isPhoneLogin, false, listener);
    }

    /**
     * The listener is kept in the session, not the Bundle, which carries only the transparent and
     * login flags; each call replaces any listener stored before.
     */
    private static void openPhoneActivity(Context context, boolean isPhoneLogin, boolean isTransparent, FragmentPhone.PhoneResultListener listener) {
        SdkSessionState.getInstance().setPhoneResultListener(listener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("activity_phone_transparent_key", isTransparent);
        bundle.putBoolean("fragment_phone_login_key", isPhoneLogin);
        context.startActivity(ActivityPhone.getIntent(context, FragmentPhone.class, bundle));
    }

    /**
     * Follows the same pattern as openPhoneActivity, but for the migration-code screen, with its
     * own listener slot and flag key.
     */
    public static void openMigrationCodeLogin(Context context, boolean isTransparent, ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        SdkSessionState.getInstance().setMCodeLoginListener(listener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_transparent", isTransparent);
        context.startActivity(ActivityMigrationCodeLogin.getIntent(context, FragmentMigrationCodeLogin.class, bundle));
    }
}
