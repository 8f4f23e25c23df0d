/*
 * Runs Yandex login through the Yandex auth SDK's login activity, then loads the user's profile
 * from the Yandex info endpoint with the returned OAuth token. launchLogin starts the SDK intent
 * from the context, which must be an Activity, under request code 10001. onActivityResult reacts
 * only to that code, so activity results have to be forwarded here. The token goes to
 * fetchUserInfo, which shows a loading dialog, runs the HTTP call on the io scheduler and builds
 * ThirdLoginInfo on the main thread.
 */
package com.tortatix.pwrdsdk_login.yandex;

import sdk.base.lib.util.DialogUtils;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;
import com.tortatix.pwrdsdk_login.http.HttpClient;
import com.yandex.authsdk.YandexAuthException;
import com.yandex.authsdk.YandexAuthOptions;
import com.yandex.authsdk.YandexAuthSdk;
import com.yandex.authsdk.YandexAuthToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import sdk.base.lib.net.observer.ResponseObserver;

public class YandexLoginPlatform extends BaseLoginPlatform {

    /**
     * Created in initialize; launchLogin and onActivityResult need it to be set.
     */
    private YandexAuthSdk authSdk;
    private LoadingDialog loadingDialog;

    @Override
    protected boolean isConfigValid() {
        return true;
    }

    @Override
    protected void initialize() {
        // The null check makes repeated initialize calls reuse the same SDK instance.
        if (authSdk == null) {
            authSdk = new YandexAuthSdk(context, new YandexAuthOptions(context, true));
        }
    }

    @Override
    protected void launchLogin() {
        ((Activity) context).startActivityForResult(authSdk.createLoginIntent(context, null), 10001);
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 10001 are ignored here.
        if (requestCode == 10001) {
            try {
                YandexAuthToken authToken = authSdk.extractToken(resultCode, data);
                // A null token without an exception is still reported as a failure, so the
                // listener hears back in this branch too.
                if (authToken != null) {
                    fetchUserInfo(authToken.getValue());
                } else {
                    listener.onLoginFail(new NullPointerException("yandexAuthToken is null"));
                }
            } catch (YandexAuthException e) {
                Logger.e("-----YandexLoginPlatform-----", e);
                listener.onLoginFail(e);
            }
        }
    }

    private void fetchUserInfo(String token) {
        // The dialog is dismissed in both onError and onSuccess, after the listener has been
        // called.
        loadingDialog = DialogUtils.showLoadingDialog(context);
        // The blocking HTTP call runs on Schedulers.io(), and results are observed on the main
        // thread, where the dialog and the listener are used.
        Observable.create(emitter -> requestUserInfo(token, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<YandexUserInfo>() {
                    @Override
                    protected String getTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        listener.onLoginFail(new Exception(errorMsg));
                        DialogUtils.dismissLoadingDialog(loadingDialog);
                    }

                    @Override
                    protected void onSuccess(YandexUserInfo yandexUserInfo) {
                        String userId = yandexUserInfo.getUserId();
                        String nickname = yandexUserInfo.getDisplayName();
                        String email = yandexUserInfo.getDefaultEmail();
                        // The avatar is empty when Yandex flags it that way; otherwise the default
                        // avatar id fills the fixed URL template, so id abc gives
                        // .../get-yapic/abc/islands-retina-50.
                        String avatar = yandexUserInfo.isAvatarEmpty() ? "" : String.format("https://avatars.mds.yandex.net/get-yapic/%s/islands-retina-50", yandexUserInfo.getDefaultAvatarId());

                        // The email fills the fourth argument, which the WeChat flow leaves empty.
                        ThirdLoginInfo loginInfo = ThirdLoginInfo.create(userId, token, nickname, email, avatar, "");
                        listener.onLoginSuccess(loginInfo);
                        DialogUtils.dismissLoadingDialog(loadingDialog);
                    }
                });
    }

    private void requestUserInfo(String token, ObservableEmitter emitter) throws Exception {
        Response response = HttpClient.getInstance().newCall(buildUserInfoRequest(token)).execute();
        // Only a successful status with a body is parsed. Any other response is closed and becomes
        // an IOException carrying the HTTP status message.
        if (response.isSuccessful() && response.body() != null) {
            YandexUserInfo userInfo = JsonUtils.fromJson(response.body().string(), YandexUserInfo.class);

            emitter.onNext(userInfo);
            emitter.onComplete();
        } else {
            response.close();
            emitter.onError(new IOException(response.message()));
        }
    }

    private Request buildUserInfoRequest(String token) {
        return new Request.Builder()
                .url("https://login.yandex.ru/info?format=json&with_openid_identity=1")
                .addHeader("Authorization", "Bearer " + token)
                .build();
    }


}
