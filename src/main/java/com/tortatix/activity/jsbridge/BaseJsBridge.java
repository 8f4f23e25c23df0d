package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.jsbridge.JsCallback;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A bridge object the page reaches as window.&lt;bridge name&gt;. The page sends one JSON message with
 * postMessage(message, callbackName); the answer comes back as a call of its function
 * callbackName(answer), the answer being JSON text in a string. Messages are handled on the main
 * thread.
 */
public abstract class BaseJsBridge {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected ActivityConfig config;
    protected WebView webView;

    protected abstract String getBridgeName();

    protected abstract void handleMessage(String data, JsCallback callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @JavascriptInterface
    public void postMessage(final String data, final String callbackName) {
        final JsCallback callback = new JsCallback() {
            @Override
            public void respond(final String result) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && !TextUtils.isEmpty(callbackName) && callbackName.matches("[\\w.$]+")) {
                            webView.evaluateJavascript(callbackName + "(" + JSONObject.quote(result) + ")", null);
                        }
                    }
                });
            }
        };
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(data, callback);
            }
        });
    }

    /**
     * Adds the "sdkweb" and "unityweb" bridges to the page's WebView.
     */
    public static List<BaseJsBridge> install(WebView webView, ActivityConfig config) {
        List<BaseJsBridge> bridges = Arrays.<BaseJsBridge>asList(new SdkWebJsBridge(), new UnityWebJsBridge());
        for (BaseJsBridge bridge : bridges) {
            bridge.config = config;
            bridge.webView = webView;
            webView.addJavascriptInterface(bridge, bridge.getBridgeName());
        }
        return bridges;
    }
}
