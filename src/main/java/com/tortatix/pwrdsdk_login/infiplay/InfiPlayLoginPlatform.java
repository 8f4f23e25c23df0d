/*
 * Signs in through a web page shown in WebViewLoginActivity and reads the account out of the
 * address the page redirects to. initialize may replace the default page with a configured one.
 * launchLogin opens the web activity with that page, rebased by HttpClient, plus a title.
 * onActivityResult maps a cancel to notifyLoginCancel and an OK to parsing the "redirectUrl"
 * extra. parseRedirectUrl splits the query into key/value pairs and builds a ThirdLoginInfo from
 * id, fauth and login, and each notify method does nothing while no listener is set.
 */
package com.tortatix.pwrdsdk_login.infiplay;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_login.base.FragmentWebViewLogin;
import com.tortatix.pwrdsdk_login.base.WebViewLoginActivity;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.http.HttpClient;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

import java.util.HashMap;
import java.util.Map;

public class InfiPlayLoginPlatform extends BaseLoginPlatform {

    /**
     * Default page, kept when the configured key is missing.
     */
    private String loginUrl = "https://static.games-portal.example/login/index.html";

    @Override
    protected boolean isConfigValid() {
        // Nothing is required, because the login page has a default.
        return true;
    }

    @Override
    protected void initialize() {
        try {
            loginUrl = ConfigUtils.getString(context, "infi_play_login_url");
        } catch (Exception e) {
            Logger.error("---InfiPlayLoginPlatform---infi_play_login_url not exist");
        }
    }

    @Override
    protected void launchLogin() {
        Bundle bundle = new Bundle();
        // The page address and title are handed to the web login screen under these bundle keys.
        bundle.putString("loginLoadUrl", HttpClient.rebase(loginUrl));
        bundle.putString("headTitle", ConfigUtils.getString(context, "global_lib_view_login_infi_play_text"));
        Intent intent = WebViewLoginActivity.getIntent(context, FragmentWebViewLogin.class, bundle);
        ((Activity) context).startActivityForResult(intent, 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled; any result code other than canceled or OK is ignored.
        if (requestCode == 10001 && resultCode == Activity.RESULT_CANCELED) {
            notifyLoginCancel();
        }
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            String redirectUrl = data.getStringExtra("redirectUrl");
            // A missing or empty redirect address is reported as a failure instead of being
            // parsed.
            if (TextUtils.isEmpty(redirectUrl)) {
                notifyLoginFail(new Exception("Intent date is null"));
            } else {
                parseRedirectUrl(redirectUrl);
            }
        }
    }

    @Override
    public void logout() {

    }

    /**
     * 解析登录成功的重定向的url，取出其中id、fauth、login参数
     * @param url 重定向的URL
     */
    private void parseRedirectUrl(String url) {
        Map<String, String> params = new HashMap<>();
        // Without a '?' the map stays empty, and success is still reported with null id, token and
        // name.
        int index = url.indexOf("?");
        if (index != -1) {
            String paramsUrl = url.substring(index + 1).trim();
            String[] paramsSplit = paramsUrl.split("&");
            for (String param : paramsSplit) {
                if (param != null) {
                    param = param.trim();
                    // For example, "id=42&fauth=abc&login=bob" gives three entries. A pair like
                    // "x=" splits to one element and is skipped, and for a value containing '='
                    // only the part before the second '=' is kept. Values are not URL-decoded, and
                    // a repeated key keeps its last value.
                    String[] keysAndValues = param.split("=");
                    if (keysAndValues.length >= 2) {
                        params.put(keysAndValues[0], keysAndValues[1]);
                    }
                }
            }
        }
        // fauth and login fill the positions the Facebook flow uses for token and name; keys that
        // are absent become null, and email and avatar are empty.
        ThirdLoginInfo loginInfo = ThirdLoginInfo.create(params.get("id"), params.get("fauth"), params.get("login"), "", "", "");
        notifyLoginSuccess(loginInfo);
    }

    private void notifyLoginSuccess(ThirdLoginInfo loginInfo) {
        if (listener != null) {
            listener.onLoginSuccess(loginInfo);
        }
    }

    private void notifyLoginCancel() {
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    private void notifyLoginFail(Throwable e) {
        if (listener != null) {
            listener.onLoginFail(e);
        }
    }

}
