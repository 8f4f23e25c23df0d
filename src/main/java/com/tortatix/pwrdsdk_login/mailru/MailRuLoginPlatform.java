/*
 * Logs in with Mail.Ru through an OAuth token flow in an in-app web view, then fetches the user's
 * profile to build a ThirdLoginInfo. launchLogin() opens FragmentWebViewLogin on the authorize
 * URL, and onActivityResult() takes the redirect URL that screen returns. parseOAuthResult() pulls
 * access_token and x_mailru_vid from that URL's fragment, and buildUserInfoRequest() with
 * signRequest() makes a signed users.getInfo call. The call runs through the shared HttpClient
 * inside an Observable, and the first returned user plus the OAuth token go to notifySuccess().
 * Outcomes reach the listener through the notify helpers, which skip a null listener.
 */
package com.tortatix.pwrdsdk_login.mailru;

import sdk.base.lib.net.rx.RxSchedulers;
import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.DigestUtil;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.tortatix.pwrdsdk_login.LoginListener;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.base.FragmentWebViewLogin;
import com.tortatix.pwrdsdk_login.base.WebViewLoginActivity;
import com.tortatix.pwrdsdk_login.http.HttpClient;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MailRuLoginPlatform extends BaseLoginPlatform {
    @Override
    protected boolean isConfigValid() {
        try {
            // Only presence is checked. Both values are discarded, and an exception from either
            // lookup marks the config invalid.
            ConfigUtils.getString(context, "mail_ru_client_id");
            ConfigUtils.getString(context, "mail_ru_private_key");
            return true;
        } catch (Exception e) {
            Logger.error("-MailRuLoginPlatformclient id or private key not exist");
            return false;
        }
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void launchLogin() {
        // response_type=token makes the token come back in the fragment of the redirect URL, which
        // parseOAuthResult() reads. The client ID is inserted without URL encoding.
        String oauthUrl = "https://connect.mail.ru/oauth/authorize?"
                + "client_id=" + ConfigUtils.getString(context, "mail_ru_client_id") + "&response_type=token&redirect_uri=https://connect.mail.ru/oauth/success.html";
        Bundle bundle = new Bundle();
        // These bundle keys go to WebViewLoginActivity. The header title is the configured
        // global_lib_view_login_mail_ru_text string.
        bundle.putString("loginLoadUrl", oauthUrl);
        bundle.putString("headTitle", ConfigUtils.getString(context, "global_lib_view_login_mail_ru_text"));
        Intent intent = WebViewLoginActivity.getIntent(context, FragmentWebViewLogin.class, bundle);
        // Must equal the code that onActivityResult() checks; changing one without the other drops
        // every result.
        final int REQUEST_CODE = 10001;
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int REQUEST_CODE = 10001;
        // Both checks run independently, and any other result code is ignored without notifying
        // the listener.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            notifyCancel();
        }
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The redirect URL arrives in the redirectUrl extra. A missing or empty value reports
            // failure, and no request is sent.
            String url = data.getStringExtra("redirectUrl");
            if (TextUtils.isEmpty(url)) {
                notifyFail(new Exception("Intent date is null"));
            } else {
                fetchUserInfo(url);
            }
        }
    }

    private void fetchUserInfo(String redirectUrl) {
        // The observer below reads access_token from this map again after the request, which is
        // why it is final.
        final Map<String, String> params = parseOAuthResult(redirectUrl);
        Request request = buildUserInfoRequest(params);
        Call call = HttpClient.getInstance().newCall(request);
        // The blocking network call runs inside create(). RxSchedulers' transformer decides where
        // the call and the observer run.
        Observable.<MailRuUser>create(emitter -> executeAndEmit(call, emitter))
                .compose(new RxSchedulers(context).applySchedulers(true))
                .subscribe(new Observer<MailRuUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MailRuUser mailRuUser) {
                        // uid, nick and the picture URL come from the profile call, while the
                        // token is the OAuth access token and email is left empty.
                        notifySuccess(ThirdLoginInfo.create(
                                mailRuUser.getUid(),
                                params.get("access_token"),
                                mailRuUser.getNick(),
                                "",
                                mailRuUser.getPicUrl(),
                                ""
                                ));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions thrown by execute() and the IOExceptions emitted in
                        // executeAndEmit() both arrive here through Observable.create.
                        notifyFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On success it emits one user and completes; otherwise it emits an error. Exceptions from
     * execute() or body.string() propagate out and become onError.
     */
    private void executeAndEmit(Call call, ObservableEmitter emitter) throws Exception {
        Response response = call.execute();
        ResponseBody body = response.body();
        if (body != null) {
            // result format is [{}], not json object {}
            Type type = new TypeToken<List<MailRuUser>>() {
            }.getType();
            // The body is parsed as a list, and only its first element is used. A null or empty
            // list becomes an error.
            List<MailRuUser> list = JsonUtils.fromJson(body.string(), type);
            if (list != null && !list.isEmpty()) {
                emitter.onNext(list.get(0));
                emitter.onComplete();
            } else {
                emitter.onError(new IOException("json to object result not correct"));
            }
        } else {
            emitter.onError(new IOException("response body is null"));
        }
    }

    private Request buildUserInfoRequest(Map<String, String> params) {
        // 用户信息访问的URL结构
        String urlCore = "https://www.appsmail.ru/platform/api";
        String httpMethod = "method=users.getInfo";
        String id = "app_id=" + ConfigUtils.getString(context, "mail_ru_client_id");
        // The access token is sent as session_key. The sig is computed from the same token and
        // fixed values, so changing any parameter here needs the matching change in signRequest().
        String accessToken = "session_key=" + params.get("access_token");
        // x_mailru_vid is read from the redirect fragment. If it is absent, string concatenation
        // puts "null" into the signed string.
        String sig = "sig=" + signRequest(params.get("access_token"), params.get("x_mailru_vid"));
        String secure = "secure=0";
        String formatJson = "format=json";
        // Values are joined without URL encoding.
        String url = urlCore + "?" + httpMethod + "&" + id + "&" + accessToken + "&" + sig + "&" + secure + "&" + formatJson;
        return new Request.Builder()
                .get()
                .url(url)
                .build();
    }

    // the OAuth parameters come back in the URL fragment after '#'
    @NonNull
    private Map<String, String> parseOAuthResult(String url) {
        String[] tempKeyValues;
        Map<String, String> values = new HashMap<>();
        int index = url.indexOf("#");
        if (index != -1) {
            // Example: "...#access_token=abc&x_mailru_vid=42" gives {access_token=abc,
            // x_mailru_vid=42}. With no '#' the map stays empty, so later lookups return null.
            String[] keyValues = url.substring(index + 1).trim().split("&");
            for (String keyValue : keyValues) {
                if (keyValue == null) {
                    continue;
                }
                // A pair with an empty value such as "state=" splits to one element and is
                // dropped. A value containing '=' keeps only the text before its second '=', and a
                // repeated key keeps its last value.
                tempKeyValues = keyValue.trim().split("=");
                if (tempKeyValues.length >= 2)
                    values.put(tempKeyValues[0], tempKeyValues[1]);
            }
        }
        // Only the key names are logged, not the token.
        Logger.debug("-MailRuLoginPlatformgetOAuthResult = " + values.keySet().toString());
        return values;
    }

    private String signRequest(String accessToken, String uId) {
        // The string is the user ID, then name=value pairs in alphabetical order of name with no
        // separators, then the private key. For uid 42, app 7 and token t it is
        // "42app_id=7format=jsonmethod=users.getInfosecure=0session_key=t" plus the key, and
        // DigestUtil.digest turns that into the sig value.
        String sourceStr = uId + "app_id=" + ConfigUtils.getString(context, "mail_ru_client_id")
                + "format=jsonmethod=users.getInfosecure=0session_key="
                + accessToken + ConfigUtils.getString(context, "mail_ru_private_key");

        return DigestUtil.digest(sourceStr);
    }

    @Override
    public void logout() {
        //do nothing
    }

    private void notifySuccess(ThirdLoginInfo loginModel) {
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.onLoginSuccess(loginModel);
        }
    }

    private void notifyFail(Throwable throwable) {
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.onLoginFail(throwable);
        }
    }

    private void notifyCancel() {
        LoginListener listener = this.listener;
        if (listener != null) {
            listener.onLoginCancel();
        }
    }
}
