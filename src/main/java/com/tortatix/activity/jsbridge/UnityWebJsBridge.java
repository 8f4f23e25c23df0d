/*
 * Handles "unityweb" JavaScript calls in two stages. First, every funcname except getUserMes gets
 * native handling: input checks, analytics, opening the browser, closing and blanking the web
 * view, console logging, or delegation to SdkActionHandler. Second, the raw JSON is always
 * forwarded to the host's OnJsActionListener, and its result goes back to JavaScript; without a
 * listener, error -4 is sent instead. Nothing runs if config has not been set.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brimemex.tool.console.ConsoleManager;
import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaTracker;
import com.tortatix.activity.image.SdkActionHandler;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.InfoParser;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.SafariInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.utils.NetworkUtils;
import com.tortatix.jsbridge.JsCallback;

/**
 * UnityWeb的Js桥，所有跟unityweb的交互在这里通过原生来做
 *
 */
final class UnityWebJsBridge extends BaseJsBridge {

    @Override
    protected String getBridgeName() {
        return "unityweb";
    }


    @Override
    protected void handleMessage(String data, JsCallback callback) {
        handleUnityAction(data, callback);
    }

    private void handleUnityAction(String data, final JsCallback callback) {
        PLog.d(data);
        // Returns without responding to the callback, so the JavaScript side gets no answer when
        // config is missing.
        if (config == null) {
            PLog.e("config can't be null!!! please invoke ActivitySDK#init first!!!");
            return;
        }
        BaseInfo info = InfoParser.parse(data);
        PLog.d(info.toString() + "-" + info.getFuncname());

        // getUserMes skips native handling entirely and is answered only by the listener in the
        // forwarding step.
        if (!"getUserMes".equals(info.getFuncname())) {

            if ("custom".equals(info.getFuncname())) {
                CustomInfo customInfo = (CustomInfo) info;
                // A non-empty type other than "report" does nothing natively; an empty type
                // responds -2 and still falls through to forwarding.
                if (!TextUtils.isEmpty(customInfo.getType())) {
                    if ("report".equals(customInfo.getType())) {
                        DfgaTracker.getInstance().trackEvent(customInfo.getEvent());
                    }
                } else {
                    callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
                }
            } else if ("share".equals(info.getFuncname())) {
                ShareInfo shareInfo = (ShareInfo) info;
                // Rejected only when all three are unusable: a non-URL, an empty image and empty
                // content. For example, no URL but content "hi" passes.
                if (!NetworkUtils.isUrl(shareInfo.getUrl()) && TextUtils.isEmpty(shareInfo.getImg()) && TextUtils.isEmpty(shareInfo.getContent())) {
                    callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
                }
            } else if ("safariOpen".equals(info.getFuncname())) {
                SafariInfo safariInfo = (SafariInfo) info;
                String url = safariInfo.getUrl();
                if (NetworkUtils.isUrl(url)) {
                    // Only openType "openOuter" launches an external ACTION_VIEW intent; a valid
                    // URL with any other openType is left to the listener.
                    if ("openOuter".equals(safariInfo.getOpenType())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (webView != null) {
                            webView.getContext().startActivity(intent);
                        }
                    }
                } else {
                    callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
                }

            } else if ("close".equals(info.getFuncname())) {
                //如果是关闭webview，清空
                ConsoleManager.getInstance().release();
                if (webView != null) {
                    PLog.d("clear webview");
                    // Loading empty HTML replaces the current page, and clearing the history
                    // afterwards stops back navigation from returning to the old content.
                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    webView.clearHistory();
                }
                // Notifies the host after the web view has been blanked.
                if (config.mOnWebCloseListener != null) {
                    PLog.d("onWebClose");
                    config.mOnWebCloseListener.onWebClose();
                }
            } else if ("log".equals(info.getFuncname())) {
                LogInfo logInfo = (LogInfo) info;
                // The funcname ("log") is passed as the third argument alongside the message
                // content and level.
                ConsoleManager.getInstance().addLog(
                        logInfo.getContent(),
                        logInfo.getLevel(),
                        info.getFuncname());
            } else if ("ajax".equals(info.getFuncname())) {
                AjaxInfo ajaxInfo = (AjaxInfo) info;
                String signKey = config.mSignatureInfo.get(ajaxInfo.getKey());
                SdkActionHandler
                        .getInstance()
                        .handleAjax(signKey, ajaxInfo, config.mHeaderInfo, config.mChannelId, config.mMediaId, callback);
            } else if ("database".equals(info.getFuncname())) {
                DatabaseInfo databaseInfo = (DatabaseInfo) info;
                SdkActionHandler.getInstance().handleDatabase(databaseInfo, callback, webView);
            } else if ("clearCookie".equals(info.getFuncname())) {
                SdkActionHandler.getInstance().clearCookie(info, callback, webView, config.mUrl);
            } else if ("getDeviceInfo".equals(info.getFuncname())) {
                SdkActionHandler.getInstance().getDeviceInfo(callback, webView, config.mUrl, config.mChannelId, config.mMediaId);
            } else if ("showConsole".equals(info.getFuncname())) {
                SdkActionHandler.getInstance().showConsole(webView);
            }
        }

        // Runs for every funcname, including those already handled or rejected above, so the
        // callback can be answered both here and in a branch.
        if (config.mOnJsActionListener != null) {
            config.mOnJsActionListener.onJsAction(data, new ResultCallBack() {
                @Override
                public void onResult(String result) {
                    // Relays whatever string the host returns straight to JavaScript.
                    callback.respond(result);
                    PLog.e(result);
                }
            });
        } else {
            // Code -4 means the host app does not implement the action.
            callback.respond(ErrorMessageManager.getInstance().getMessage(-4));
        }
    }
}
