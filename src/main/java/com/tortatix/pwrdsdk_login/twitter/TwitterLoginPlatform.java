/*
 * Logs in with Twitter and turns the session plus a verified user profile into a ThirdLoginInfo.
 * initialize() sets up Twitter Kit with the configured key and secret and creates a hidden
 * TwitterLoginButton with a callback. launchLogin() clicks that button, and onActivityResult()
 * forwards results to it. On a successful session the callback makes a second, asynchronous
 * verifyCredentials call, and only that call's result reaches onLoginSuccess. A failure at either
 * step goes to onLoginFail.
 */
package com.tortatix.pwrdsdk_login.twitter;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;

import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.platform.BaseLoginPlatform;

/**
 * Drives Twitter login through a hidden TwitterLoginButton. That button also receives activity
 * results, so initialize() must run before launchLogin() or onActivityResult() has any effect.
 */
public class TwitterLoginPlatform extends BaseLoginPlatform {
    /**
     * Created once and reused. Its callbacks read the listener field when they fire, not when they
     * are set.
     */
    private TwitterLoginButton twitterLoginButton;
    @Override
    protected boolean isConfigValid() {
        try {
            // Both values are discarded; a throw from either lookup marks the config invalid.
            ConfigUtils.getString(context, "twitter_key");
            ConfigUtils.getString(context, "twitter_secret");
            return true;
        } catch (Exception e) {
            Logger.error("-----TwitterPlatform-----twitter_key or twitter_secret is not config");
            return false;
        }
    }

    @Override
    protected void initialize() {
        // 初始化Twitter
        TwitterConfig config = new TwitterConfig.Builder(context)
                .twitterAuthConfig(new TwitterAuthConfig(
                        ConfigUtils.getString(context, "twitter_key"),
                        ConfigUtils.getString(context, "twitter_secret")))
                .build();
        // Twitter.initialize runs on every initialize(), while the button below is created only on the
        // first call.
        Twitter.initialize(config);


        //登录按钮只创建一次
        if (twitterLoginButton == null) {
            // context is passed straight to the button, and the button is not added to any layout
            // here.
            twitterLoginButton = new TwitterLoginButton(context);
            // The callback is set once when the button is created, so later initialize() calls keep this
            // callback.
            twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Logger.debug("-----TwitterPlatform-----"+result.data.getUserName());
                    // 先取登录用户的
                    final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    final TwitterAuthToken authToken = session.getAuthToken();
                    // 构建Twitter API Client
                    TwitterApiClient twitterApiClient = new TwitterApiClient(session);
                    // The third argument asks for the email address. tUser.email can still be
                    // null, and it becomes "" below.
                    twitterApiClient.getAccountService()
                            .verifyCredentials(false, false, true).enqueue(new Callback<User>() {
                        @Override
                        public void success(Result<User> result) {
                            // 获取Twitter当前登录用户信息
                            User tUser = result.data;
                            // The avatar URL drops "_normal", so ".../abc_normal.jpg" becomes
                            // ".../abc.jpg". screenName is sent as the name.
                            ThirdLoginInfo loginModel = ThirdLoginInfo.create(tUser.idStr, authToken.token, tUser.screenName, tUser.email == null ? "" : tUser.email, tUser.profileImageUrl.replace("_normal", ""), "");
                            listener.onLoginSuccess(loginModel);

                        }
                        @Override
                        public void failure(TwitterException e) {
                            // A failed profile lookup after a successful login is still reported
                            // as a login failure.
                            listener.onLoginFail(e);
                        }
                    });
                }

                @Override
                public void failure(TwitterException exception) {
                    Logger.debug("-----TwitterPlatform-----",exception);
                    listener.onLoginFail(exception);
                }
            });
        }
    }

    @Override
    protected void launchLogin() {
        // Throws if initialize() has not created the button yet.
        twitterLoginButton.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before initialize() has created the button are dropped without any
        // listener call.
        if (twitterLoginButton != null) {
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logout(){
        //do nothing
    }
}
