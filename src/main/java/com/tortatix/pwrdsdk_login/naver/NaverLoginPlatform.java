/*
 * Signs a user in through Naver OAuth and turns the result into a ThirdLoginInfo for the inherited
 * login listener. initialize sets up the static OAuthLogin instance with the configured client id
 * and secret and the app name, then builds the static handler and result listener; launchLogin
 * opens the Naver login activity with that handler. The handler's answer goes through
 * loginListener to onOAuthResult, which reports a cancel or failure, or fetches the profile on an
 * IO thread and delivers it on the main thread while a loading dialog is shown. All three static
 * fields are shared by every instance, so initialize must run before launchLogin, and the latest
 * initialize replaces them.
 */
package com.tortatix.pwrdsdk_login.naver;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.ContextUtils;
import sdk.base.lib.util.DialogUtils;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class NaverLoginPlatform extends BaseLoginPlatform {

    /**
     * Set in initialize so the static NaverLoginHandler, which holds no instance reference, can
     * reach the current instance's onOAuthResult.
     */
    private static LoginResultListener loginListener;
    private static NaverLoginHandler loginHandler;
    /**
     * Null until initialize runs; logout checks it, but launchLogin and onOAuthResult use it
     * directly.
     */
    private static OAuthLogin oauthLogin;

    /**
     * Shown when the profile request subscribes and dismissed at the end of onNext or onError.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected boolean isConfigValid() {
        try {
            ConfigUtils.getConfigValue(context, "naver_oauth_client_id");
            ConfigUtils.getConfigValue(context, "naver_oauth_client_secret");
            return true;
        } catch (Exception e) {
            Logger.error("-----NaverLoginPlatform------naver_oauth_client_id or naver_oauth_client_secret is not config");
        }
        return false;
    }

    /**
     * 初始化
     */
    @Override
    protected void initialize() {
        oauthLogin = OAuthLogin.getInstance();
        oauthLogin.init(context,
                ConfigUtils.getConfigValue(context, "naver_oauth_client_id"),
                ConfigUtils.getConfigValue(context, "naver_oauth_client_secret"),
                ContextUtils.getAppName(context)
        );

        // The stored context is cast to Activity here and in launchLogin, so it must be an
        // Activity or a ClassCastException is thrown.
        loginHandler = new NaverLoginHandler((Activity) context);
        // The lambda captures this instance, so a later initialize on another instance redirects
        // every handler result to that instance.
        loginListener = success -> onOAuthResult(success);
    }

    /**
     * 发起登录操作
     */
    @Override
    protected void launchLogin() {
        // Logs the SDK's current OAuth state before the login activity starts.
        Logger.error("-----NaverLoginPlatform------naver state:" + oauthLogin.getState(context).name());
        oauthLogin.startOauthLoginActivity((Activity) context, loginHandler);
    }

    /**
     * Only a successful result reads the access token and goes on to the profile request; a failed
     * one reads the last error code and description.
     */
    private void onOAuthResult(boolean success) {
        if (success) {
            String naverToken = oauthLogin.getAccessToken(context);
            Logger.error("-----NaverLoginPlatform------Naver token received");
            requestUserInfo(naverToken);
        } else {
            String errorCode = oauthLogin.getLastErrorCode(context).getCode();
            String errorDesc = oauthLogin.getLastErrorDesc(context);
            // A user cancel is told apart by comparing the last error code string with the code of
            // CLIENT_USER_CANCEL; any other code becomes a failure whose message is the code and
            // description joined by a colon.
            if (OAuthErrorCode.CLIENT_USER_CANCEL.getCode().equals(errorCode)) {
                listener.onLoginCancel();
            } else {
                listener.onLoginFail(new Exception(errorCode + ":" + errorDesc));
            }
        }
    }

    /**
     * 解析返回的userInfo信息
     */
    private static UserInfoResponseBean parseUserInfo(String result) throws Exception {
        Logger.info("-----NaverLoginPlatform------" + result);
        // A parse exception thrown here passes through the map step and reaches onError instead of
        // onNext.
        return JsonUtils.fromJson(result, UserInfoResponseBean.class);
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        // Guarded because oauthLogin is only set once initialize has run.
        if (oauthLogin != null) {
            oauthLogin.logout(context);
        }
    }

    private void requestUserInfo(final String naverToken) {
        // fetchProfile and the JSON parse both run on an IO thread because of subscribeOn, and
        // observeOn moves the observer callbacks to the main thread.
        Observable.create((ObservableOnSubscribe<String>) emitter -> fetchProfile(naverToken, emitter))
                .map(result -> parseUserInfo(result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoResponseBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs on the thread that calls subscribe, before the network request
                        // starts.
                        loadingDialog = DialogUtils.showLoading(context);
                    }

                    @Override
                    public void onNext(UserInfoResponseBean userResponse) {
                        // Success needs all four checks: a non-null bean, result code "00",
                        // message "success" and a non-null profile; anything else takes the
                        // failure branch.
                        if (userResponse != null && "00".equals(userResponse.getResultCode()) && "success".equals(userResponse.getMessage()) && userResponse.getResponse() != null) {
                            UserInfoResponseBean.Profile profile = userResponse.getResponse();
                            String naverId = profile.getId();
                            String naverName = profile.getNickname();
                            String naverEmail = profile.getEmail();
                            String naverAvatar = profile.getAvatar();
                            Logger.info("-----NaverLoginPlatform------Naver User Info: \n"
                                    + "naverId: " + naverId
                                    + "\nnaverNickName: " + naverName
                                    + "\nnaverEmail: " + naverEmail
                                    + "\nnaverAvatar: " + naverAvatar);

                            // The final argument is always an empty string for Naver.
                            ThirdLoginInfo loginInfo = ThirdLoginInfo.create(naverId, naverToken, naverName, naverEmail, naverAvatar, "");
                            listener.onLoginSuccess(loginInfo);
                        } else {
                            // A null bean gives the fixed text; otherwise the message joins result
                            // code and message, so code "X" with message "Y" gives "X:Y".
                            String errorMsg = (userResponse == null) ? "naver userInfo is null" : (userResponse.getResultCode() + ":" + userResponse.getMessage());
                            listener.onLoginFail(new Exception(errorMsg));

                            if (userResponse != null) {
                                Logger.error("-----NaverLoginPlatform------UserInfoResponseBean error:" + userResponse.toString());
                            }
                            Logger.error("-----NaverLoginPlatform------getNaverUserInfo:" + errorMsg);
                        }
                        // Dismissed after the listener call in both branches.
                        DialogUtils.dismissLoading(loadingDialog);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.error("-----NaverLoginPlatform------getNaverUserInfo:" + t.getMessage() + t.toString() + t.getLocalizedMessage());
                        // Errors from the request, the parse or the emitter arrive here on the
                        // main thread.
                        listener.onLoginFail(t);
                        DialogUtils.dismissLoading(loadingDialog);
                    }

                    // Nothing to do, since the single emitted item is fully handled in onNext.
                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Calls the Naver profile endpoint synchronously with the token, emits the raw response once
     * and completes; an exception thrown by requestApi ends the stream through onError.
     */
    private void fetchProfile(String accessToken, ObservableEmitter<String> emitter) throws Exception {
        String result = oauthLogin.requestApi(context, accessToken, "https://openapi.naver.com/v1/nid/me");
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Left empty because the Naver result comes back through NaverLoginHandler rather than through
     * activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Bridge from the static handler to the instance callback held in loginListener.
     */
    private interface LoginResultListener {
        void onResult(boolean success);
    }

    /**
     * Static with a weak Activity reference so a pending login does not keep the Activity alive.
     */
    private static class NaverLoginHandler extends OAuthLoginHandler {

        private WeakReference<Activity> activityRef;

        private NaverLoginHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run(boolean success) {
            Context context = activityRef.get();
            // If the Activity has been collected, the result is only logged and the login listener
            // is never told.
            if (context != null) {
                loginListener.onResult(success);
            } else {
                Logger.error("-----NaverLoginPlatform------Naver login error:context is null");
            }
        }
    }
}
