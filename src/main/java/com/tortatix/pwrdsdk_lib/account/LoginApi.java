/*
 * Game-facing entry points for guest, token, phone and third-party login, binding, third-party
 * user checks, legal terms and account deletion. Every public method first passes
 * SdkConfigChecker.checkGameInitialized, and several also check CallGuard.isBlocked. Each then
 * records a call event and either sends a LibApiRequests call with an observer that handles the
 * reply, or hands off to LoginAssistPlatform or ThirdAssistPlatform for UI. Shared state lives in
 * the SdkSessionState singleton: the nickname tag, cached ThirdInfo, user info, legal state and
 * login callback. A failed guest, token or new-guest request shows a retry dialog whose button
 * calls the same method again with its event flag false, so a retry is not counted as a new game
 * call.
 */
package com.tortatix.pwrdsdk_lib.account;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.CallGuard;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.aihelp.ThirdAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GameAccountDeleteObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameGuestLoginObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameNewGuestObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameThirdBindObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameThirdGetInfoObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameThirdLoginObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GameTokenLoginObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentLegalTerms;
import com.tortatix.pwrdsdk_lib.ui.FragmentPhone;
import com.tortatix.pwrdsdk_lib.ui.FragmentTitleWebView;
import com.tortatix.pwrdsdk_lib.utils.AlertDialogUtil;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;
import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;

public class LoginApi {

  /**
   * autoGuestLogin only decides whether the call event is recorded; the request itself is sent
   * whenever the init check passes.
   */
  public static void guestLogin(final Context context, boolean autoGuestLogin) {
    if (!SdkConfigChecker.checkGameInitialized(context, "guestLoginByGame")) {
      return;
    }
    if (autoGuestLogin) {
      GameRecord.getEventStore().callGuestLoginByGame();
    }
    // The session nickname tag is set before the request goes out.
    SdkSessionState.getInstance().setNickname("guest");
    LibApiRequests
        .guestLogin(context, new GameGuestLoginObserver(context, new IPwrdSdkAPICallback.ErrorCallback() {
          @Override
          public void onError(int errorCode, String message) {
            // Each retry sends a new request but passes false, so repeated retries never record
            // the call event again.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                guestLogin(context, false);
              }
            };
            AlertDialogUtil.showRetryDialog(context, errorCode, message, onClickListener);
          }
        }), false);
  }

  public static void getDeviceTokens(final Context context,
      IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback) {
    if (!SdkSessionState.getInstance().isInitFinished()) {
      Logger.error("---GamePlatform---getDeviceTokens must call after init finished");
    }
    if (!SdkConfigChecker.checkGameInitialized(context, "getDeviceTokens")) {
      return;
    }
    // Both events are recorded before any terms dialog, so they are logged even when the user
    // never agrees and no tokens are fetched.
    GameRecord.getEventStore().callGetDeviceTokens();
    GameRecord.getEventStore().loginBegin();
    // show the legal terms first and fetch the tokens once they are agreed
    if (SdkSessionState.getInstance().getLegalState() == 1) {
      acceptTermsThenGetDeviceTokens(context, callback);
    } else {
      LoginAssistPlatform.getDeviceTokens(context, callback);
    }
  }

  public static void loginByGame(final Context context, String uid, String token,
      String thirdType, boolean triggerLogin) {
    if (!SdkConfigChecker.checkGameInitialized(context, "loginByGame")) {
      return;
    }
    if (triggerLogin) {
      GameRecord.getEventStore().callLoginByGame();
    }
    // The converted int goes to the observer, while the retry callback keeps the raw string, so a
    // retry converts it again.
    int thirdTypeValue = ConvertUtil.toThirdType(thirdType);
    SdkSessionState.getInstance().setNickname("token");

    // tokenLogin takes the token before the uid, the reverse of this method's own parameter order.
    LibApiRequests.tokenLogin(
        context,
        token,
        uid,
        new GameTokenLoginObserver(context, thirdTypeValue,
            new LoginRetryCallback(context, uid, token, thirdType)),
        false);
  }

  public static void openTerms(Context context) {
    // A blocked call returns before the init check and before the call event is recorded.
    if (CallGuard.isBlocked("openTermsByGame")) {
      return;
    }

    if (!SdkConfigChecker.checkGameInitialized(context, "openTermsByGame")) {
      return;
    }
    GameRecord.getEventStore().callOpenTermsByGame();

    // With a terms URL, the web page opens inside ActivityLogin; without one, only a localized
    // toast is shown.
    if (!TextUtils.isEmpty(SdkSessionState.getInstance().getTermsUrl())) {
      Bundle bundle = new Bundle();
      bundle.putInt("webview_show_type", 1002);
      context.startActivity(
          ActivityLogin.getIntent(context, FragmentTitleWebView.class, bundle));
    } else {
      // The string is read from a context re-localized to the current locale, so the toast follows
      // the SDK's language setting.
      ToastUtil.show(ConfigUtils.getString(
          LanguageUtil.applyLocale(context, LanguageUtil.getCurrentLocale(context)),
          "global_lib_warm_prompt_hint"));
    }
  }

  public static void newGuestLoginByGame(final Context context, String uid, String token,
      boolean autoGuestLogin, IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback callback) {
    if (!SdkConfigChecker.checkGameInitialized(context, "newGuestLoginByGame")) {
      return;
    }
    if (autoGuestLogin) {
      GameRecord.getEventStore().callNewGuestLoginByGame();
    }

    // The game callback goes both to the observer and to the retry wrapper, so a retried request
    // reports to the same callback.
    LibApiRequests.newGuest(context, token, uid,
        new GameNewGuestObserver(context, callback,
            new NewGuestRetryCallback(context, uid, token, callback)));
  }

  public static void loginByMobilePhone(final Context context) {
    if (!SdkConfigChecker.checkGameInitialized(context, "loginByMobilePhone")) {
      return;
    }
    SdkSessionState.getInstance().setNickname("phone");

    ThirdAssistPlatform.startPhoneLogin(context, new FragmentPhone.PhoneResultListener() {
      @Override
      public void onCancel() {
        Logger.debug("---GamePlatform---loginByMobilePhone onCancel");
        // A cancel is forwarded only when a login callback has been registered in the session;
        // otherwise it is dropped.
        if (SdkSessionState.getInstance().getLoginCallback() != null) {
          SdkSessionState.getInstance().getLoginCallback().onLoginCancel();
        }
      }

      @Override
      public void onSuccess(LoginBean loginBean) {
        Logger.debug("---GamePlatform---loginByMobilePhone onSuccess");
        // loginBean is dereferenced here, so the listener must not deliver null on success.
        if (loginBean.getClientDeleted() == 1) {
          LoginAssistPlatform.startAccountRecovery(context, loginBean);
        } else {
          LoginAssistPlatform.loginWithBean(context, loginBean);
        }
      }
    });
  }

  public static void bindMobilePhone(final Context context,
      final IPwrdSdkAPICallback.IPwrdThirdBindCallback callback) {
    if (!SdkConfigChecker.checkGameInitialized(context, "bindMobilePhone")) {
      return;
    }

    ThirdAssistPlatform.showPhoneLogin(context, new FragmentPhone.PhoneResultListener() {
      @Override
      public void onCancel() {
        Logger.debug("---GamePlatform---bindMobilePhone onCancel");
        // A cancel is reported through onBindFail with code 101 rather than through a separate
        // cancel path. callback is used without a null check.
        callback.onBindFail(101, "third_auth_cancel");
      }

      @Override
      public void onSuccess(LoginBean loginBean) {
        Logger.debug("---GamePlatform---bindMobilePhone onSuccess");
        // The session and database are updated before the callback, and the uid and token passed
        // on are read back from the session after updateUserInfo.
        SdkSessionState.getInstance().updateUserInfo(loginBean);
        DbManager.getInstance().saveLogin(loginBean);
        callback.onBindSuccess(
            SdkSessionState.getInstance().getUserInfo().getUid(),
            SdkSessionState.getInstance().getUserInfo().getToken());
      }
    });
  }

  public static void thirdLoginByGame(final Context context, String thirdType,
      boolean thirdTriggerLogin) {
    if (CallGuard.isBlocked("thirdLoginByGame")) {
      return;
    }

    if (!SdkConfigChecker.checkGameInitialized(context, "thirdLoginByGame")) {
      return;
    }
    GameRecord.getEventStore().callThirdLoginByGame();
    // The converted value is used only in the else branch below.
    int thirdTypeValue = ConvertUtil.toThirdType(thirdType);
    SdkSessionState.getInstance().setNickname("third");

    // The cached ThirdInfo is reused only when the game does not force a new login and the cached
    // type string equals the requested one. Example: a cached "x" with a request for "x" and the
    // flag false sends a server login with the cached info; the flag true, or a request for "y",
    // starts a new third-party authorization.
    if (!thirdTriggerLogin && SdkSessionState.getInstance().getThirdInfo() != null
        && SdkSessionState.getInstance().getThirdInfo().getThirdType().equals(thirdType)) {
      ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
      // thirdType is converted twice, once from the cached info and once from the argument. The
      // check above made the two strings equal, so both give the same value.
      LibApiRequests.thirdLogin(context, ConvertUtil.toThirdType(thirdInfo.getThirdType()), thirdInfo,
          new GameThirdLoginObserver(context, ConvertUtil.toThirdType(thirdType)));
    } else {
      ThirdAssistPlatform.loginThird(context, thirdTypeValue);
    }
  }

  public static void bindThirdByGame(final Context context, String uid, String token,
      String thirdType, boolean thirdTriggerBind,
      final IPwrdSdkAPICallback.IPwrdThirdBindCallback callback) {
    if (CallGuard.isBlocked("bindThirdByGame")) {
      return;
    }

    if (!SdkConfigChecker.checkGameInitialized(context, "bindThirdByGame")) {
      return;
    }
    GameRecord.getEventStore().callGuestBindThirdByGame();
    int thirdTypeValue = ConvertUtil.toThirdType(thirdType);

    // This uses the same reuse rule as thirdLoginByGame, with thirdTriggerBind forcing a fresh
    // bind.
    if (!thirdTriggerBind && SdkSessionState.getInstance().getThirdInfo() != null
        && SdkSessionState.getInstance().getThirdInfo().getThirdType().equals(thirdType)) {
      ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
      // bindThird takes the token before the uid.
      LibApiRequests.bindThird(context,
          token,
          uid,
          ConvertUtil.toThirdType(thirdInfo.getThirdType()),
          thirdInfo,
          new GameThirdBindObserver(context, callback));
    } else {
      ThirdAssistPlatform.bindThird(context, thirdTypeValue, token, uid, callback);
    }
  }

  public static void checkThirdUserByGame(final Context context, String thirdType,
      boolean thirdTriggerCheck, final IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback callback) {
    if (CallGuard.isBlocked("checkThirdUserByGame")) {
      return;
    }

    if (!SdkConfigChecker.checkGameInitialized(context, "checkThirdUserByGame")) {
      return;
    }
    GameRecord.getEventStore().callCheckThirdUserByGame();

    // This check comes after the event is recorded, so a call made before login is still counted
    // but does nothing else.
    if (SdkSessionState.getInstance().getUserInfo() == null) {
      Logger.debug("---GamePlatform---checkThirdUserByGame must call after login");
      return;
    }
    int thirdTypeValue = ConvertUtil.toThirdType(thirdType);

    if (!thirdTriggerCheck && SdkSessionState.getInstance().getThirdInfo() != null
        && SdkSessionState.getInstance().getThirdInfo().getThirdType().equals(thirdType)) {
      ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
      // The request uses the session user's token, since this method takes no token argument.
      LibApiRequests.fetchThirdUserInfo(context,
          ConvertUtil.toThirdType(thirdInfo.getThirdType()),
          SdkSessionState.getInstance().getUserInfo().getToken(),
          thirdInfo,
          new GameThirdGetInfoObserver(context, callback));
    } else {
      ThirdAssistPlatform.checkThirdUser(context, thirdTypeValue, callback);
    }
  }

  public static void openPrivacyTips(final Context context,
      final IPwrdSdkAPICallback.IPwrdPrivacyCallback callback) {
    if (CallGuard.isBlocked("openPPTipsByGame")) {
      return;
    }

    if (!SdkConfigChecker.checkGameInitialized(context, "openPPTipsByGame")) {
      return;
    }
    GameRecord.getEventStore().callOpenPPTipsByGame();

    // Only onAgreed is handled, so the game's callback fires only on agreement.
    LoginAssistPlatform.requestLegalTerms(context, new FragmentLegalTerms.LegalTermsCallback() {
      @Override
      public void onAgreed() {
        callback.onAgree();
      }
    });
  }

  public static void deleteAccountByGame(final Context context,
      final IPwrdSdkAPICallback.IPwrdDelAccountCallback callback) {
    if (!SdkConfigChecker.checkGameInitialized(context, "deleteAccountByGame")) {
      return;
    }

    UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
    if (userInfo == null) {
      Logger.error("---GamePlatform---deleteAccountByGame must call after login");
      return;
    }

    // Deletion uses the session user's uid and token together with the device id from
    // DeviceInfoUtil.
    LibApiRequests.deleteUser(context,
        userInfo.getUid(),
        userInfo.getToken(),
        DeviceInfoUtil.getDeviceId(context),
        new GameAccountDeleteObserver(context, callback));
  }

  private static void acceptTermsThenGetDeviceTokens(final Context context,
      final IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback) {
    // Tokens are fetched only after onAgreed fires. If the user never agrees, this path never
    // calls the callback.
    LoginAssistPlatform.requestLegalTerms(context, new FragmentLegalTerms.LegalTermsCallback() {
      @Override
      public void onAgreed() {
        LoginAssistPlatform.getDeviceTokens(context, callback);
      }
    });
  }
}
