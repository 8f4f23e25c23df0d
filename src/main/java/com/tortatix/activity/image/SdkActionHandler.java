/*
 * Runs the page actions that are handled in code rather than in the page, and answers each through
 * the JsCallback: local actions answer with text built by ErrorInfo or ErrorMessageManager codes,
 * while host actions go through forward to the OnJsActionListener. The single instance is tied to
 * the dialog now showing by attach and detach. Image and close actions go through the
 * ImagePickerHandler made for that dialog. Without an attached dialog, image actions answer -1 and
 * close falls back to ActivitySDK. handleAjax sends the page's requests on one shared OkHttp
 * client and answers from that client's threads.
 */
package com.tortatix.activity.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimemex.tool.console.ConsoleManager;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaTracker;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.ClientDataProvider;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.ErrorInfo;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.SafariInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.models.UploadParams;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.activity.utils.NetworkUtils;
import com.tortatix.activity.utils.ParamUtils;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.jsbridge.JsCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import sdk.base.lib.AppContextProvider;

/**
 * Carries out the page actions both bridges share. Answers are {"code","message"[,"result"]}, or the
 * host's or the server's text as it comes.
 */
public class SdkActionHandler {

    /**
     * One client serves every ajax call so connections are pooled; a connect longer than 15 s or a
     * read longer than 30 s ends in onFailure and an answer of -3.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * dialog and apiHandler are set and cleared together, so a non-null apiHandler means a dialog
     * is attached.
     */
    private ActivityDialog dialog;
    private JsApiHandler apiHandler;

    private SdkActionHandler() {
    }

    public static SdkActionHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The dialog now showing a page; image and close actions go to it.
     */
    public void attach(ActivityDialog activityDialog) {
        dialog = activityDialog;
        // Each attach replaces the handler, so activity results reach only the handler of the
        // latest dialog.
        apiHandler = new ImagePickerHandler(activityDialog);
    }

    public void detach(ActivityDialog activityDialog) {
        // Only the dialog still attached clears the fields; a late detach from an older dialog
        // leaves a newer one in place.
        if (dialog == activityDialog) {
            dialog = null;
            apiHandler = null;
        }
    }

    /**
     * A request on the page's behalf to the address it gives, with the config's headers. When the
     * page names a key the params are signed with it (appId, t in ms, sign), as image uploads are.
     */
    public void handleAjax(String signKey, AjaxInfo ajaxInfo, Map<String, String> headers, String channelId,
                           String mediaId, final JsCallback callback) {
        // An address that fails either check answers -2 before any other work; HttpUrl.parse gives
        // null for anything it cannot read as http or https.
        HttpUrl url = NetworkUtils.isValidUrl(ajaxInfo.getUrl()) ? HttpUrl.parse(ajaxInfo.getUrl()) : null;
        if (url == null) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
            return;
        }
        Context context = AppContextProvider.getContext();
        // Without a context the network check is skipped and the request is still sent, but
        // X-Client-Data is then never added.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-3));
            return;
        }
        HashMap<String, String> params = ParamUtils.parseParams(ajaxInfo.getParams());
        // appId is filled from the page's key name only when the params lack it, and sign is
        // computed over the params with appId and t but before sign itself is added. For example,
        // {a=1} with key name k becomes {a=1, appId=k, t=now in ms, sign=...}.
        if (!TextUtils.isEmpty(signKey)) {
            if (!params.containsKey("appId")) {
                params.put("appId", ajaxInfo.getKey());
            }
            params.put("t", String.valueOf(System.currentTimeMillis()));
            params.put("sign", SignUtils.generateSign(params, signKey));
        }
        Request.Builder request = new Request.Builder();
        // Only POST, in any case, sends a form body; any other method, null included, is a GET
        // with the params added to the query the address already has.
        if ("POST".equalsIgnoreCase(ajaxInfo.getMethod())) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            request.url(url).post(form.build());
        } else {
            HttpUrl.Builder query = url.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            request.url(query.build());
        }
        // request.header throws IllegalArgumentException for a name or value with characters a
        // header cannot hold; it is answered as -2 with the exception's message. header also
        // replaces earlier values, so X-Client-Data overrides a config header of that name.
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            if ("1".equals(ajaxInfo.getClientDataFlag()) && context != null) {
                request.header("X-Client-Data", ClientDataProvider.getInstance()
                        .getClientData(context, channelId, mediaId).toString());
            }
        } catch (IllegalArgumentException e) {
            callback.respond(new ErrorInfo(-2, e.getMessage()).toJsonString());
            return;
        }
        // Both callbacks run on OkHttp's worker threads, so callback.respond is called off the
        // main thread.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.respond(ErrorMessageManager.getInstance().getMessage(-3));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body counts as empty text; a 2xx answer relays the server's text
                    // unwrapped, while any other status answers -3 whatever the body says.
                    String text = response.body() == null ? "" : response.body().string();
                    callback.respond(response.isSuccessful() ? text
                            : ErrorMessageManager.getInstance().getMessage(-3));
                } catch (IOException e) {
                    callback.respond(ErrorMessageManager.getInstance().getMessage(-3));
                } finally {
                    // Closing in finally releases the connection on every path, including a failed
                    // read.
                    response.close();
                }
            }
        });
    }

    public void closeWeb() {
        if (apiHandler != null) {
            apiHandler.onClose();
        } else {
            ActivitySDK.getInstance().close();
        }
    }

    /**
     * Opens the address in the device's browser.
     */
    public void openSafari(Context context, BaseInfo info, JsCallback callback) {
        // The caller must pass a SafariInfo; any other BaseInfo makes the cast throw.
        String url = ((SafariInfo) info).getUrl();
        if (!NetworkUtils.isUrl(url)) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            callback.respond(success(null));
        } catch (ActivityNotFoundException e) {
            // When no installed app can open the address, the answer is -1.
            callback.respond(ErrorMessageManager.getInstance().getMessage(-1));
        }
    }

    /**
     * The host shares; a share needs a valid url, an image or a text.
     */
    public void share(ShareInfo shareInfo, JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        // The share is rejected only when all three are missing. For example, url "abc", an empty
        // img and content "hi" is forwarded.
        if (!NetworkUtils.isUrl(shareInfo.getUrl()) && TextUtils.isEmpty(shareInfo.getImg())
                && TextUtils.isEmpty(shareInfo.getContent())) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
            return;
        }
        forward(shareInfo, callback, listener);
    }

    public void getUserMessage(BaseInfo info, JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        forward(info, callback, listener);
    }

    public void uploadImage(Context context, BaseInfo info, JsCallback callback) {
        if (apiHandler == null) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-1));
            return;
        }
        // The caller must pass UploadParams; the handler answers the page itself.
        apiHandler.uploadImage(context, (UploadParams) info, callback);
    }

    public void openImagePicker(Context context, BaseInfo info, JsCallback callback) {
        if (apiHandler == null) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-1));
            return;
        }
        apiHandler.pickImage(context, (UploadParams) info, callback);
    }

    /**
     * Type "report" goes to the analytics platform; any other type is the host's action.
     */
    public void handleCustom(CustomInfo customInfo, JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        // A null or empty type answers -2; "report" is matched case-sensitively.
        if (TextUtils.isEmpty(customInfo.getType())) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
        } else if ("report".equals(customInfo.getType())) {
            DfgaTracker.getInstance().trackEvent(customInfo.getEvent());
            callback.respond(success(null));
        } else {
            forward(customInfo, callback, listener);
        }
    }

    public void log(LogInfo logInfo) {
        ConsoleManager.getInstance().addLog(logInfo.getContent(), logInfo.getLevel(), logInfo.getFuncname());
    }

    /**
     * Shows the lines the page has logged.
     */
    public void showConsole(WebView webView) {
        if (webView == null) {
            return;
        }
        Context context = webView.getContext();
        TextView text = new TextView(context);
        text.setTextIsSelectable(true);
        text.setText(TextUtils.join("\n", ConsoleManager.getInstance().getLogs()));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        new AlertDialog.Builder(context).setTitle("Console").setView(scroll)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A small store per page host: set, get (result {"value"}) and remove.
     */
    public void handleDatabase(DatabaseInfo databaseInfo, JsCallback callback, WebView webView) {
        // Keys are scoped by the host of the page's current address. For example, key x on a page
        // at a.com is stored as a.com:x; with no current address the prefix is the text null.
        if (webView == null || TextUtils.isEmpty(databaseInfo.getKey())) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
            return;
        }
        String host = webView.getUrl() == null ? null : Uri.parse(webView.getUrl()).getHost();
        String key = host + ":" + databaseInfo.getKey();
        SharedPreferences store = webView.getContext().getSharedPreferences("pw_act_database", Context.MODE_PRIVATE);
        // Action names are matched case-sensitively; anything other than set, get or remove
        // answers -2.
        switch (databaseInfo.getAction()) {
            case "set":
                store.edit().putString(key, databaseInfo.getValue()).apply();
                callback.respond(success(null));
                break;
            case "get":
                // A key never set, or removed, reads as an empty value rather than an error.
                callback.respond(success(new JSONObject(Collections.singletonMap("value", store.getString(key, "")))));
                break;
            case "remove":
                store.edit().remove(key).apply();
                callback.respond(success(null));
                break;
            default:
                callback.respond(ErrorMessageManager.getInstance().getMessage(-2));
        }
    }

    /**
     * Expires the cookies of the given page; with no page, every cookie.
     */
    public void clearCookie(BaseInfo info, JsCallback callback, WebView webView, String url) {
        CookieManager manager = CookieManager.getInstance();
        // The cookie string is read only when a page address is given, because the whole store is
        // cleared otherwise.
        String cookies = TextUtils.isEmpty(url) ? null : manager.getCookie(url);
        if (TextUtils.isEmpty(url)) {
            manager.removeAllCookies(null);
        } else if (cookies != null) {
            // Each name=value piece is split at its first "=" and the trimmed name is rewritten
            // with an empty value and Max-Age=0, which expires it. For example, "a=1; b=2" yields
            // "a=; Max-Age=0" and "b=; Max-Age=0".
            for (String cookie : cookies.split(";")) {
                String name = cookie.split("=", 2)[0].trim();
                if (!name.isEmpty()) {
                    manager.setCookie(url, name + "=; Max-Age=0");
                }
            }
        }
        // flush writes the changed store to disk before the page is told it succeeded.
        manager.flush();
        callback.respond(success(null));
    }

    public void getDeviceInfo(JsCallback callback, WebView webView, String url, String channelId, String mediaId) {
        // Without a web view the application context is used, so device info can still be
        // answered.
        Context context = webView != null ? webView.getContext() : AppContextProvider.getContext();
        callback.respond(success(ClientDataProvider.getInstance().getClientData(context, channelId, mediaId)));
    }

    /**
     * Results, such as an image pick, are dropped when no dialog is attached.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (apiHandler != null) {
            apiHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The host receives the info's toString text, and its result text is relayed unchanged; with
     * no listener the answer is -4.
     */
    private static void forward(BaseInfo info, final JsCallback callback, ActivitySDK.OnJsActionListener listener) {
        if (listener == null) {
            callback.respond(ErrorMessageManager.getInstance().getMessage(-4));
            return;
        }
        listener.onJsAction(info.toString(), new ResultCallBack() {
            @Override
            public void onResult(String result) {
                callback.respond(result);
            }
        });
    }

    /**
     * Code 0 with message success; callers pass null when there is nothing to return.
     */
    private static String success(Object result) {
        return new ErrorInfo(0, "success").setResult(result).toJsonString();
    }

    private static class InstanceHolder {
        private static final SdkActionHandler instance = new SdkActionHandler();
    }
}
