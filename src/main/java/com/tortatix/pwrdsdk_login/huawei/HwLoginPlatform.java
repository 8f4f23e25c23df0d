/*
 * Signs in with a Huawei ID and exchanges the returned authorization code for an access token.
 * isConfigValid loads the app id, secret and redirect URI, and initialize builds an auth service
 * that requests an authorization code. launchLogin opens its sign-in screen, and onActivityResult
 * copies the account's union id, avatar, email and name into loginInfo. requestToken then posts
 * the code to the token endpoint on an IO thread. The JSON reply comes back on the main thread to
 * handleTokenJson, which adds the access token and reports success, and failures at each step go
 * to listener.onLoginFail.
 */
package com.tortatix.pwrdsdk_login.huawei;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.http.HttpClient;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HwLoginPlatform extends BaseLoginPlatform {

    // 登录信息bean
    private ThirdLoginInfo loginInfo = new ThirdLoginInfo();
    // 用于访问华为帐号服务能力的入口
    private HuaweiIdAuthService authService;
    // 应用在开发者联盟上申请得到的应用ID
    private String clientId;
    // 应用在开发者联盟上申请得到的应用密钥
    private String clientSecret;
    // 在开发者联盟上应用重定向URI。
    private String redirectUri;

    @Override
    protected boolean isConfigValid() {
        try {
            // The keys are read in turn, and if any read throws, the catch reports the
            // configuration as invalid; fields read before the failure keep their values.
            clientId = ConfigUtils.getString(context, "hw_app_id");

            clientSecret = ConfigUtils.getString(context, "hw_app_secret");

            redirectUri = ConfigUtils.getString(context, "hw_redirect_uri");

            return true;
        } catch (Exception e) {
            Logger.error("-HwLoginPlatform-hw_app_id or hw_app_secret not exist");
            return false;
        }
    }

    @Override
    protected void initialize() {
        // 创建HuaweiIdAuthParams对象
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(
                HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode().createParams();
        // 构造HuaweiIdAuthService，并传递环境上下文以及授权参数。
        authService = HuaweiIdAuthManager.getService(context, authParams);
    }

    /**
     * The request code passed here is the only one onActivityResult handles, so the two values
     * must stay equal; the cast needs context to be an Activity.
     */
    @Override
    protected void launchLogin() {
        // 通过Activity打开登录授权界面，此处请使用startActivityForResult(Intent, int)而不是startActivity方法。
        ((Activity) context).startActivityForResult(authService.getSignInIntent(), 10012);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取登录结果
        if (requestCode == 10012) {
            // Only results carrying the sign-in request code are parsed; other codes are ignored.
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId authHuaweiId = authHuaweiIdTask.getResult();
                // The profile is stored on the instance-wide loginInfo now, and the token is added
                // later in handleTokenJson, so one object carries both.
                loginInfo.setThirdId(authHuaweiId.getUnionId());
                loginInfo.setThirdAvatar(authHuaweiId.getAvatarUriString());
                loginInfo.setThirdEmail(authHuaweiId.getEmail());
                loginInfo.setThirdName(authHuaweiId.getDisplayName());
                // The authorization code is not yet a token; requestToken exchanges it for one.
                requestToken(authHuaweiId.getAuthorizationCode());
            } else {
                // 登录失败
                listener.onLoginFail(authHuaweiIdTask.getException());
            }
        }
    }

    // 解析token信息的json
    private void handleTokenJson(String json) {
        // A reply that parses to null becomes a failure. Otherwise only the access token is
        // copied, and the id token, scope and type go unused.
        HwAccessToken hwAccessToken = JsonUtils.fromJson(json, HwAccessToken.class);
        if (hwAccessToken == null) {
            listener.onLoginFail(new IllegalStateException("get accessToke success, but jsonToObject error"));
            return;
        }
        loginInfo.setThirdToken(hwAccessToken.getAccessToken());
        listener.onLoginSuccess(loginInfo);
    }

    /**
     * Token endpoint that fetchToken posts the authorization-code form to.
     */
    private static final String ACCESS_TOKEN_REQUEST_URL = "https://oauth-login.cloud.huawei.com/oauth2/v3/token";

    // 得到token的请求
    private Request buildTokenRequest(String authorizationCode) {
        // Standard OAuth authorization-code grant form, using the client values that isConfigValid
        // loaded.
        FormBody requestBody = new FormBody.Builder(StandardCharsets.UTF_8)
                .add("grant_type", "authorization_code")
                .add("code", authorizationCode)
                .add("client_id", clientId)
                .add("client_secret", clientSecret)
                .add("redirect_uri", redirectUri)
                .build();
        return new Request.Builder()
                .url(ACCESS_TOKEN_REQUEST_URL)
                .post(requestBody)
                .build();
    }

    /**
     * Sign-out finishes asynchronously; completion is only logged and the listener is not told.
     */
    @Override
    public void logout() {
        // 调用退出华为帐号方法
        authService.signOut()
                .addOnCompleteListener(task -> onSignOutComplete(task));
    }

    /**
     * Called whether sign-out succeeded or failed, since the task is never inspected.
     */
    private static void onSignOutComplete(Task<Void> task) {
        Logger.debug("-HwLoginPlatform- hw sign out completed");
    }

    // 请求token
    private void requestToken(String authorizationCode) {
        // fetchToken blocks on the network, so it runs on the IO scheduler. observeOn moves
        // handleTokenJson and the listener calls back to the main thread.
        Observable.create(emitter -> fetchToken(authorizationCode, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        Logger.debug("-HwLoginPlatform- onNext");
                        // The emitted value is the raw response body string.
                        handleTokenJson(String.valueOf(o));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("-HwLoginPlatform- error msg : " + e.getMessage());
                        listener.onLoginFail(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void fetchToken(String authorizationCode, ObservableEmitter emitter) throws Exception {
        // execute() is synchronous and blocks the calling thread, which is why this only runs on
        // the IO scheduler set up in requestToken.
        Response response = HttpClient.getInstance().newCall(buildTokenRequest(authorizationCode)).execute();
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                emitter.onError(new RuntimeException("response body is null"));
                return;
            }
            // string() reads the whole body and closes it, and onComplete follows the single
            // value.
            emitter.onNext(responseBody.string());
            emitter.onComplete();
        } else {
            // A non-2xx status closes the response without reading the body, then fails the
            // stream.
            response.close();
            emitter.onError(new RuntimeException("response.isSuccessful is false"));
        }
    }

}
