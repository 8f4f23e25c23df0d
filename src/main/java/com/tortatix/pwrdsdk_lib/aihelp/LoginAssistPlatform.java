/*
 * Drives the SDK login flow: stored accounts are read first, and the server's token list for this
 * device is the fallback. From there the flow either shows a login screen or logs in silently with
 * the newest token. A successful token login goes through loginWithBean, which updates the session
 * and asks the server to delete the oldest stored account's token. It then calls finishLogin,
 * which saves the login, records events, notifies the pay helper and the game's callback, and
 * uploads pending events. The flag "preference_param_show_login_token" is set to false after
 * finishLogin, logout and the bind hint, so later runs with stored accounts skip the token page.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.DateFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.pwrdsdk_lib.bean.EventLogGetBean;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.core.FileCache;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.AccountInfo;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.PrivacyStateObserver;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.net.observer.base.UIObserver;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentAccountRecovery;
import com.tortatix.pwrdsdk_lib.ui.FragmentBindHint;
import com.tortatix.pwrdsdk_lib.ui.FragmentLegalTerms;
import com.tortatix.pwrdsdk_lib.ui.FragmentLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentLoginToken;
import com.tortatix.pwrdsdk_lib.ui.FragmentTokenErrorUI;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.FileCacheUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static; shared state lives in SdkSessionState, DbManager, SpHelper and FileCache
 * rather than in this class.
 */
public class LoginAssistPlatform {

    /**
     * Entry point of the login UI flow: loads all stored accounts asynchronously and passes them
     * to loginWithAccounts, which picks the screen or starts a silent login.
     */
    public static void loginBySdkView(Context context) {
        DbManager.getInstance()
                .getAccounts(new Observer<List<AccountInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<AccountInfo> value) {
                        Logger.debug("DB Info：" + value.toString());
                        loginWithAccounts(value, context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("loginByPwrdViewInternal:" + e.getMessage());
                        // The game may not have registered a login callback, so a database failure
                        // is then only logged and no screen is shown.
                        if (SdkSessionState.getInstance().getLoginCallback() != null) {
                            SdkSessionState.getInstance().getLoginCallback().onLoginFail(
                                    201,
                                    "db_error",
                                    SdkSessionState.getInstance().getNickname());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void showLoginPage(Context context) {
        context.startActivity(ActivityLogin.getIntent(context, FragmentLogin.class, null));
    }

    private static void showLoginTokenPage(Context context) {
        context.startActivity(ActivityLogin.getIntent(context, FragmentLoginToken.class, null));
    }

    /**
     * Chooses how to log in. With no stored accounts, it asks the server for this device's tokens:
     * none, or a failed request, leads to the manual login page, otherwise handleServerTokens
     * decides. With stored accounts, the show-token flag decides between the token chooser and a
     * silent login with the account DbManager reports as latest.
     */
    private static void loginWithAccounts(List<AccountInfo> accounts, final Context context) {
        if (accounts == null || accounts.isEmpty()) {
            String deviceId = DeviceInfoUtil.getDeviceId(context);
            LibApiRequests.fetchTokenList(context, deviceId, new UIObserver<TokenList>(context) {
                @Override
                protected void onSuccess(TokenList tokenList) {
                    boolean isEmpty = tokenList == null || tokenList.getTokens() == null ||
                            tokenList.getTokens().isEmpty();
                    if (isEmpty) {
                        showLoginPage(context);
                    } else {
                        handleServerTokens(context, tokenList);
                    }
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    // Any request error falls back to the manual login page, so the user is never
                    // left without a screen.
                    Logger.error("---UIObserver---    code = " + code + " errorMsg = " + errorMsg);
                    showLoginPage(context);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }
            });
        } else {
            // The default here is true, so stored accounts with no flag yet written open the token
            // chooser; handleServerTokens reads the same flag with default false.
            boolean isShowTokenLogin = SpHelper.getBoolean("preference_param_show_login_token", true);
            if (isShowTokenLogin) {
                showLoginTokenPage(context);
            } else {
                AccountInfo accountInfo = DbManager.getInstance().getLatestAccount(accounts);
                tokenLogin(context, accountInfo.getToken(), accountInfo.getUid(), accountInfo.getType());
            }
        }
    }

    /**
     * Shown instead of completing a login when the server marks the account as client-deleted. The
     * expiry message, uid and token go to the recovery screen as bundle arguments.
     */
    public static void startAccountRecovery(Context context, LoginBean loginBean) {
        Bundle bundle = new Bundle();
        bundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
        bundle.putString("recovery_account_uid", loginBean.getUid());
        bundle.putString("recovery_account_token", loginBean.getToken());
        context.startActivity(ActivityLogin.getIntent(context, FragmentAccountRecovery.class, bundle));
    }

    /**
     * Replaces the signed-in user with a guest. Stored accounts are cleared before the guest login
     * is inserted, session user data is cleared, and a new login for the guest uid is recorded in
     * both event sinks. The logout callback, if set, then receives "new_guest".
     */
    public static void logout(Context context, LoginBean guestLogin) {
        DbManager.getInstance().clearAccounts();
        DbManager.getInstance().insertLogin(guestLogin);

        SpHelper.putValue("preference_param_show_login_token", Boolean.FALSE);
        SdkSessionState.getInstance().clearUserInfo();

        GameRecord.getAdEventSender().recordNewLogin(guestLogin.getUid());
        GameRecord.getEventStore().recordNewLogin(guestLogin.getUid());

        if (SdkSessionState.getInstance().getLogoutCallback() != null) {
            SdkSessionState.getInstance().getLogoutCallback().onLogoutSuccess("new_guest");
        }
    }

    /**
     * Completes a successful authentication. The session is updated first, then the oldest stored
     * account is read. Its token deletion is requested without waiting for the result, and
     * finishLogin runs once the lookup terminates. Under the RxJava contract only one of onError
     * or onComplete fires, so finishLogin runs once.
     */
    public static void loginWithBean(final Context context, final LoginBean loginBean) {
        SdkSessionState.getInstance().updateUserInfo(loginBean);
        DbManager.getInstance()
                .getOldestAccount(new Observer<AccountInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AccountInfo value) {
                        // An id of 0 is treated as no stored record, so no deletion request is
                        // sent.
                        if (value.getId() != 0) {
                            // The deletion request is tied to the application context rather than
                            // the calling screen's context.
                            deleteToken(context.getApplicationContext(), value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        finishLogin(context, loginBean);
                    }

                    @Override
                    public void onComplete() {
                        finishLogin(context, loginBean);
                    }
                });
    }

    /**
     * Lists tokens for the game. Stored accounts are converted directly, an empty store falls back
     * to the server, and only a database error reaches onGetFail.
     */
    public static void getDeviceTokens(final Context context,
                                       final IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback) {
        DbManager.getInstance().getAccountList(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AccountInfo> value) {
                Logger.debug("数据库数据：" + value.toString());
                handleDeviceTokens(value, callback, context);
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("---LoginAssistPlatform---" + "getDeviceTokens:" + e.getMessage());
                callback.onGetFail();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The callback is stored in the session state and stays there after this method returns; the
     * privacy state request is then answered through a PrivacyStateObserver, not here.
     */
    public static void requestLegalTerms(Context context,
                                         FragmentLegalTerms.LegalTermsCallback callback) {
        SdkSessionState.getInstance().setLegalTermsCallback(callback);
        LibApiRequests.fetchPrivacyState(context, new PrivacyStateObserver(context));
    }

    /**
     * Loads the cached names of events already reported for this install. An empty result or a
     * failed load passes null, which reportUnLoggedEvents sends as "[]".
     */
    private static void uploadLoggedEvents(final Context context, final String uid,
                                           final String token) {
        FileCache.getInstance().loadLoggedEvents(context, new FileCacheUtil.LoadCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> loggedJson) {
                Logger.debug("---LoginAssistPlatform---" + "loggedJson = " + loggedJson);
                if (loggedJson == null || loggedJson.isEmpty()) {
                    reportUnLoggedEvents(context, uid, token, null);
                } else {
                    reportUnLoggedEvents(context, uid, token, loggedJson);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Logger.debugThrowable("---LoginAssistPlatform---", t);
                reportUnLoggedEvents(context, uid, token, null);
            }
        });
    }

    /**
     * First replaces the local token store with the server's list. Only if that succeeds are the
     * tokens sorted newest first. The flag default is false here, so without a stored value the
     * newest token is used for a silent login. A failed replace, a database error or an empty
     * sorted list leads to the login page.
     */
    private static void handleServerTokens(final Context context, @NonNull final TokenList tokenList) {
        DbManager.getInstance().replaceTokensForResult(tokenList, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean success) {
                if (success) {
                    List<TokenList.Token> tokens = tokenList.sortByTimeDesc();
                    if (tokens.isEmpty()) {
                        showLoginPage(context);
                    } else {
                        boolean isShowTokenLogin = SpHelper.getBoolean("preference_param_show_login_token", false);
                        if (isShowTokenLogin) {
                            showLoginTokenPage(context);
                        } else {
                            // Index 0 is the newest token after sortByTimeDesc; String.valueOf
                            // gives the uid in the string form tokenLogin sends.
                            tokenLogin(context, tokens.get(0).getToken(),
                                    String.valueOf(tokens.get(0).getUid()), tokens.get(0).getLoginType());
                        }
                    }
                } else {
                    showLoginPage(context);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("---LoginAssistPlatform--- " + "uiHandleServerTokens error : " + e.getMessage());
                showLoginPage(context);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Authenticates with a saved token. Failures open a screen and record a "token" login failure
     * with "code:message". Success leads to one of three outcomes: account recovery, the bind
     * hint, or loginWithBean. The loginType argument, not the type returned by the server, is what
     * goes into the event records and the error screen bundle.
     */
    private static void tokenLogin(final Context context, String token, String uid, final int loginType) {
        LibApiRequests.tokenLogin(context, token, uid, new UIObserver<LoginBean>(context) {
            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error("---UIObserver---   " + "auth tokenLogin fail: code:" + code + "  errorMsg" + errorMsg);
                Intent intent;
                // Code 20001 opens the token error screen with the login type in its bundle; every
                // other error code reopens the token chooser.
                if (code == 20001) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", loginType);
                    intent = ActivityLogin.getIntent(mContext, FragmentTokenErrorUI.class, bundle);
                    mContext.startActivity(intent);
                } else {
                    intent = ActivityLogin.getIntent(mContext, FragmentLoginToken.class, null);
                    mContext.startActivity(intent);
                }
                GameRecord.getEventStore().recordLoginFail(ConvertUtil.getLoginTypeName(loginType), "token", code + ":" + errorMsg);
            }

            @Override
            protected String setTag() {
                return mContext.toString();
            }

            @Override
            protected void onSuccess(LoginBean authInfo) {
                // The early return means a client-deleted account gets no success event and no
                // session update here.
                if (authInfo.getClientDeleted() == 1) {
                    startAccountRecovery(mContext, authInfo);
                    return;
                }
                // Guest accounts older than three days are offered to bind first
                boolean needShowBindHint = authInfo.getUseOpenBindLogic() == 1
                        && authInfo.getLoginType() == 0
                        && SpHelper.getBoolean("preference_param_show_bind_hint", true)
                        && (DateFormatter.currentTimeSeconds() - authInfo.getCreateTime() > 3 * 24 * 60 * 60);
                // Example: with createTime 1000 and the current time 260201, the difference 259201
                // exceeds 259200 (three days), so a guest account (type 0) with the server switch
                // on and the hint preference unset sees the bind hint. This path saves the login
                // and session but does not run loginWithBean, so the game's login callback is not
                // called here.
                if (needShowBindHint) {
                    SdkSessionState.getInstance().updateUserInfo(authInfo);
                    DbManager.getInstance().saveLogin(authInfo);
                    SpHelper.putValue("preference_param_show_login_token", Boolean.FALSE);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bind_hint_loginbean", authInfo);
                    Intent intent = ActivityLogin.getIntent(mContext, FragmentBindHint.class, bundle);
                    mContext.startActivity(intent);
                } else {
                    loginWithBean(mContext, authInfo);
                }
                GameRecord.getEventStore().recordLoginSuccess(ConvertUtil.getLoginTypeName(loginType), authInfo.getUid(), "token");
            }
        }, false);
    }

    /**
     * Maps stored accounts to DeviceToken objects. Type 0 becomes "ge" with an empty third-party
     * type, any other type becomes "third" with a name from ConvertUtil, and null names or avatars
     * become "". With no stored accounts, the server list is fetched, written to the local store
     * and converted.
     */
    private static void handleDeviceTokens(List<AccountInfo> value, final IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback, final Context context) {
        final List<DeviceToken> tokens = new ArrayList<>();
        if (value != null && value.size() > 0) {
            for (AccountInfo deviceToken : value) {
                DeviceToken token = new DeviceToken();
                token.setUid(deviceToken.getUid());
                token.setToken(deviceToken.getToken());
                token.setLastLoginTime(deviceToken.getLastLoginTime());
                token.setLoginCount(deviceToken.getLoginCount());
                token.setUsername(deviceToken.getName() == null ? "" : deviceToken.getName());
                token.setAvatar(deviceToken.getAvatar() == null ? "" : deviceToken.getAvatar());
                if (deviceToken.getType() == 0) {
                    token.setType("ge");
                    token.setThirdType("");
                } else {
                    token.setType("third");
                    token.setThirdType(ConvertUtil.getThirdTypeName(deviceToken.getType()));
                }
                tokens.add(token);
            }
            callback.onGetSuccess(tokens);
        } else {
            String deviceId = DeviceInfoUtil.getDeviceId(context);
            LibApiRequests.fetchTokenList(context, deviceId, new GameObserver<TokenList>(context) {
                @Override
                protected String setTag() {
                    return context.toString();
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    Logger.error("---GameObserver---" + "gameHandleDbInfo code = " + code + " errorMsg = " + errorMsg);
                    // The list is still empty here, so a network error reaches the caller as a
                    // successful empty result.
                    callback.onGetSuccess(tokens);
                }

                @Override
                protected void onSuccess(TokenList serverTokens) {
                    if (serverTokens != null) {
                        if (serverTokens.getTokens() != null) {
                            DbManager.getInstance().replaceTokens(serverTokens);
                            for (TokenList.Token token : serverTokens.getTokens()) {
                                DeviceToken deviceToken = token.toDeviceToken();
                                tokens.add(deviceToken);
                            }
                        }
                    }
                    callback.onGetSuccess(tokens);
                }
            });
        }
    }

    /**
     * Steps after authentication: persist the login, clear the token-page flag, and record
     * new-account events only when isNewCreate is 1. Login events are recorded on every call. Then
     * come the pay helper, the game callback and the event upload. The context must be an Activity
     * because of the cast passed to PayAssistPlatform.
     */
    private static void finishLogin(Context context, LoginBean loginBean) {
        DbManager.getInstance().insertLogin(loginBean);
        SpHelper.putValue("preference_param_show_login_token", Boolean.FALSE);

        if (loginBean.getIsNewCreate() == 1) {
            GameRecord.getAdEventSender().recordNewLogin(loginBean.getUid());
            GameRecord.getEventStore().recordNewLogin(loginBean.getUid());
        }
        GameRecord.getAdEventSender().recordLogin(loginBean.getUid());
        GameRecord.getEventStore().recordLoginSdk(loginBean.getUid());

        PayAssistPlatform.loginSuccess((Activity) context, loginBean.getUid());

        if (SdkSessionState.getInstance().getLoginCallback() != null) {
            SdkSessionState.getInstance().getLoginCallback().onLoginSuccess(
                    loginBean.getUid(),
                    loginBean.getToken(),
                    SdkSessionState.getInstance().getNickname());
        }

        // The upload runs last and uses the application context, so it is independent of the login
        // screen that may close.
        uploadLoggedEvents(context.getApplicationContext(), loginBean.getUid(),
                loginBean.getToken());
    }

    /**
     * Sends the already-reported event names as JSON and replays each unlogged event the server
     * returns. Only non-null events with a non-empty name are replayed, into both event sinks.
     * Example: cached ["a"] and a server reply with b and c saves ["a","b","c"]. Nothing is saved
     * when the reply lists no events, and errors are only logged.
     */
    private static void reportUnLoggedEvents(final Context context, String uid, String token, final List<String> loggedEvents) {
        String loggedJson = loggedEvents == null ? "[]" : JsonUtils.toJson(loggedEvents);
        LibApiRequests.fetchEventLog(context, uid, token, loggedJson, new GameObserver<EventLogGetBean>(context) {
            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error("---GameObserver---" + "onError " + code + " : " + errorMsg);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(EventLogGetBean eventLogGetBean) {
                if (eventLogGetBean != null) {
                    Logger.debug("---GameObserver---" + "onSuccess : " + eventLogGetBean);
                    List<EventLogGetBean.UnLoggedEvent> eventsUnlogged = eventLogGetBean.getEventsUnLogged();
                    if (eventsUnlogged != null && eventsUnlogged.size() > 0) {
                        List<String> reportedEvents = new ArrayList<>();
                        if (loggedEvents != null && !loggedEvents.isEmpty()) {
                            reportedEvents.addAll(loggedEvents);
                        }
                        for (EventLogGetBean.UnLoggedEvent item : eventsUnlogged) {
                            if (item != null && !TextUtils.isEmpty(item.getEventName())) {
                                GameRecord.getEventStore().recordEventWithUid(item.getEventName(), item.getEventValue());
                                GameRecord.getAdEventSender().recordLoginWithParams(item.getEventName(), item.getEventValueForRecord());
                                reportedEvents.add(item.getEventName());
                            }
                        }
                        updateLoggedEvents(context, reportedEvents);
                    }
                }
            }
        });
    }

    /**
     * Receives the whole list, both the earlier names and the newly replayed ones, and hands it to
     * FileCache.
     */
    private static void updateLoggedEvents(Context context, List<String> loggedEvents) {
        Logger.debug("---LoginAssistPlatform---" + "updateLoggedEvents loggedEvents " + loggedEvents);
        FileCache.getInstance().saveLoggedEvents(context, loggedEvents);
    }

    /**
     * Asks the server to drop the given account's token; the outcome is only logged, and the local
     * database is not changed here.
     */
    private static void deleteToken(final Context context, AccountInfo info) {
        LibApiRequests.deleteTokenAsync(context, info.getToken(), info.getUid(), new GameObserver<Object>(context) {
            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error("---LoginAssistPlatform---" + "tokenDeleteNoLoading error: code:" + code + "errorMsg:" + errorMsg);
            }

            @Override
            protected void onSuccess(Object tokens) {
                Logger.debug("---LoginAssistPlatform---" + "tokenDeleteNoLoading onSuccess");
            }

            @Override
            protected String setTag() {
                return context.toString();
            }
        });
    }
}
