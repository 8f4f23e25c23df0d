package com.tortatix.activity.manager;

import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import com.brimemex.tool.console.ConsoleManager;
import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.image.SdkActionHandler;
import com.tortatix.activity.utils.AppUtils;

import java.util.List;

/**
 * Turns on debug mode for the activity web view when the app's debug flags contain the expected
 * marker. Once enabled, debug mode lasts for the whole process through a static flag. Enabling
 * sets config.mDebug, allows WebView remote debugging, turns on PLog, opens the console and shows
 * a toast. Later setupDebug calls only release the console and set mDebug again.
 */
public class WebDebugManager {

    /**
     * Static, so it outlives any single WebView or config and is never reset here.
     */
    private static boolean debugEnabled;

    private WebDebugManager() {
    }

    public static WebDebugManager getInstance() {
        return InstanceHolder.instance;
    }

    private boolean hasDebugFlag(WebView webView) {
        // Only an exact, case-sensitive match of the flag string below counts.
        List<String> flags = AppUtils.getDebugFlags(webView.getContext().getApplicationContext());
        if (flags == null || flags.isEmpty()) {
            return false;
        }
        for (String flag : flags) {
            if ("wanmeiactivitysdkdebugtrue".equals(flag)) {
                return true;
            }
        }
        return false;
    }

    private void enableDebug(WebView webView, ActivityConfig config) {
        if (webView == null || config == null) {
            return;
        }
        debugEnabled = true;
        config.mDebug = true;
        // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KITKAT).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        PLog.init(true);

        SdkActionHandler.getInstance().showConsole(webView);
        Toast.makeText(webView.getContext(), UiResources.getString(webView.getContext(), "pw_log_start_success"), Toast.LENGTH_LONG).show();
    }

    public void setupDebug(WebView webView, ActivityConfig config) {
        if (webView == null || config == null) {
            return;
        }
        // Once debug has been enabled, later calls mark the new config as debug but release the
        // console rather than opening it again.
        if (debugEnabled) {
            ConsoleManager.getInstance().release();
            config.mDebug = true;
        } else if (hasDebugFlag(webView)) {
            enableDebug(webView, config);
        }
    }

    private static class InstanceHolder {
        private static final WebDebugManager instance = new WebDebugManager();
    }
}
