/*
 * Runs WeChat login in three steps: it sends an auth request to the WeChat app, receives the
 * SendAuth.Resp over RxBus, trades the returned code for an access token over HTTP, and then
 * fetches the user's profile with that token. initialize reads the app id and secret from config,
 * subscribes to RxBus under this object's toString and registers with the SDK, so it has to run
 * before launchLogin. logout undoes both registrations with the same key. Results reach the
 * inherited listener through onLoginSuccess, onLoginCancel or onLoginFail.
 */
package com.tortatix.pwrdsdk_login.wechat;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.pwrdsdk_base.exception.AppUninstallException;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;
import com.tortatix.pwrdsdk_login.http.HttpClient;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.net.observer.StringObserver;
import sdk.base.lib.net.transformer.ProgressTransformer;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import okhttp3.Request;
import okhttp3.Response;

public class WeiXinLoginPlatform extends BaseLoginPlatform {

    /**
     * Created and registered in initialize and null until then.
     */
    private IWXAPI wxApi;
    private String appId;
    private String appSecret;

    /**
     * Fails at once with AppUninstallException when the WeChat app is missing. Otherwise it asks
     * the app for the snsapi_userinfo scope, and the reply comes back later through the RxBus
     * subscription, not from this call.
     */
    private void launchWeChatAuth() {
        if (!wxApi.isWXAppInstalled()) {
            listener.onLoginFail(new AppUninstallException("WeChat not install"));
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxApi.sendReq(req);
    }

    @Override
    protected boolean isConfigValid() {
        try {
            ConfigUtils.getConfigValue(context, "wechat_app_id");
            ConfigUtils.getConfigValue(context, "wechat_app_secret");
        } catch (Exception e) {
            Logger.w("--WeiXinLoginPlatform--wechat_app_id or wechat_app_secret is not config");
            return false;
        }
        return true;
    }

    @Override
    protected void initialize() {
        appId = ConfigUtils.getConfigValue(context, "wechat_app_id");
        appSecret = ConfigUtils.getConfigValue(context, "wechat_app_secret");

        // This subscription key must match the one logout passes to unRegister; both use
        // this.toString().
        RxBus.getInstance().doSubscribe(this.toString(), SendAuth.Resp.class, authResp -> {
            handleAuthResp(authResp);
        });

        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void launchLogin() {
        launchWeChatAuth();
    }

    @Override
    public void logout() {
        wxApi.unregisterApp();
        RxBus.getInstance().unRegister(this.toString());
    }

    private void handleAuthResp(SendAuth.Resp authResp) {
        Logger.d("--WeiXinLoginPlatform--handleAuthResp: code = " + authResp.errCode + " ,errStr = " + authResp.errStr);
        // ERR_OK carries the one-time code that step two exchanges for a token. A user cancel is
        // reported as a cancel rather than a failure, and every other code fails with a fixed
        // message.
        switch (authResp.errCode) {
            case ErrCode.ERR_OK:
                fetchAccessToken(authResp.code);
                break;
            case ErrCode.ERR_USER_CANCEL:
                listener.onLoginCancel();
                break;
            case ErrCode.ERR_AUTH_DENIED:
                listener.onLoginFail(new Exception("weChat login: user denied!"));
                break;
            case ErrCode.ERR_UNSUPPORT:
                listener.onLoginFail(new Exception("weChat login: unSupport!"));
                break;
            default:
                listener.onLoginFail(new Exception("weChat login: other error!"));
                break;
        }
    }

    private void fetchAccessToken(String authCode) {
        // Observable.create runs the blocking HTTP call, and an exception thrown by
        // requestAccessToken goes to the observer's error path.
        Observable.create(emitter -> requestAccessToken(authCode, emitter))
                .compose(new ProgressTransformer(context).withProgress(true))
                .subscribe(new StringObserver() {
                    @Override
                    protected String getTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onSuccess(String result) {
                        AccessTokenInfo tokenInfo = JsonUtils.fromJson(result, AccessTokenInfo.class);
                        // A body without an access_token is treated as an error reply and
                        // re-parsed as WXErrorMsg for the message, falling back to the raw text if
                        // that parse gives null.
                        if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
                            WXErrorMsg errorMsg = JsonUtils.fromJson(result, WXErrorMsg.class);
                            listener.onLoginFail(new Exception(errorMsg == null ? result : errorMsg.toString()));
                        } else {
                            fetchUserInfo(tokenInfo);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        listener.onLoginFail(new Exception(errorMsg));
                    }
                });
    }

    private void fetchUserInfo(AccessTokenInfo tokenInfo) {
        Observable.create(emitter -> requestUserInfo(tokenInfo, emitter))
                .compose(new ProgressTransformer(context).withProgress(true))
                .subscribe(new StringObserver() {
                    @Override
                    protected String getTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onSuccess(String result) {
                        WXUserInfo userInfo = JsonUtils.fromJson(result, WXUserInfo.class);
                        // Success needs a non-empty unionid; otherwise the body is reported the
                        // same way as in the token step.
                        if (userInfo == null || TextUtils.isEmpty(userInfo.getUnionId())) {
                            WXErrorMsg errorMsg = JsonUtils.fromJson(result, WXErrorMsg.class);
                            listener.onLoginFail(new Exception(errorMsg == null ? result : errorMsg.toString()));
                        } else {
                            String id = userInfo.getUnionId();
                            String token = tokenInfo.getAccessToken();
                            String name = userInfo.getNickname();
                            String avatar = userInfo.getHeadImgUrl();
                            Logger.d("--WeiXinLoginPlatform--weChat User Info: " +
                                    "\nweChatId: " + id +
                                    "\nweChatName: " + name +
                                    "\nweChatAvatar: " + avatar);
                            // Passes the unionid as id, then the access token, nickname, an empty
                            // fourth value, the avatar URL and an empty last value.
                            ThirdLoginInfo loginInfo = ThirdLoginInfo.create(id, token, name, "", avatar, "");
                            listener.onLoginSuccess(loginInfo);
                        }

                    }

                    @Override
                    protected void onError(String errorMsg) {
                        listener.onLoginFail(new Exception(errorMsg));
                    }
                });
    }

    // 第二步：通过CODE获取access_token
    private Request buildAccessTokenRequest(String code) {
        // Step two sends the auth code together with the configured app id and secret to obtain an
        // access token.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + appId +
                "&secret=" + appSecret +
                "&code=" + code +
                "&grant_type=authorization_code";
        return new Request.Builder().url(url).build();
    }

    private void requestAccessToken(String code, ObservableEmitter emitter) throws Exception {
        // Runs synchronously on the subscribing thread and emits the whole body as one string,
        // decoded with the platform default charset, without checking the status code.
        Response response = HttpClient.getInstance().newCall(buildAccessTokenRequest(code)).execute();
        emitter.onNext(new String(response.body().bytes()));
        emitter.onComplete();
    }

    // 第三步：通过access_token调用接口
    private Request buildUserInfoRequest(AccessTokenInfo tokenInfo) {
        // Step three needs both the token and the openid from step two.
        String url = "https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + tokenInfo.getAccessToken() +
                "&openid=" + tokenInfo.getOpenId();
        return new Request.Builder().url(url).build();
    }

    private void requestUserInfo(AccessTokenInfo accessTokenInfo, ObservableEmitter emitter) throws Exception {
        Response response = HttpClient.getInstance().newCall(buildUserInfoRequest(accessTokenInfo)).execute();
        emitter.onNext(new String(response.body().bytes()));
        emitter.onComplete();
    }


}
