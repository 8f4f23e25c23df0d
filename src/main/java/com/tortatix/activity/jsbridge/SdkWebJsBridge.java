/*
 * Bridges JavaScript calls named "sdkweb" to native actions: each JSON message is parsed into a
 * BaseInfo, its funcname picks one SdkActionHandler method, and the shared config and webView
 * inherited from BaseJsBridge supply keys, headers, ids, the URL and a Context. Unknown funcnames
 * are answered at once with the -1 error JSON from ErrorMessageManager. Activity results are
 * passed on to the same SdkActionHandler singleton.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;

import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.image.SdkActionHandler;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.InfoParser;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.jsbridge.JsCallback;

final class SdkWebJsBridge extends BaseJsBridge {

    @Override
    protected String getBridgeName() {
        // Name handed to BaseJsBridge for this bridge; the Unity bridge uses "unityweb".
        return "sdkweb";
    }

    @Override
    protected void handleMessage(String data, final JsCallback callback) {
        handleSdkAction(data, callback);
    }

    /**
     * Returns true as soon as one of the names equals the parsed funcname, e.g. ("uploadImg",
     * "uploadImgPicker") with funcname "uploadImgPicker" fails the first check and matches the
     * second. Because the call is name.equals(...), a null funcname gives false rather than
     * throwing, and an empty names array also gives false.
     */
    private boolean matchesFuncName(BaseInfo info, String... names) {
        boolean matches = false;

        for (String name : names) {
            matches = name.equals(info.getFuncname());
            if (matches) {
                break;
            }
        }

        return matches;
    }

    /**
     * The casts below assume InfoParser returns the subtype that matches the funcname, such as
     * AjaxInfo for "ajax". The branches are tried in order and only the first match runs.
     */
    private void handleSdkAction(String dataJson, final JsCallback callback) {
        //解析json
        BaseInfo info = InfoParser.parse(dataJson);
        PLog.d(info.toString() + "-" + info.getFuncname());

        if (matchesFuncName(info, "ajax")) {
            AjaxInfo ajaxInfo = (AjaxInfo) info;
            // The signing key is chosen by the key carried in the ajax request, so different
            // requests can be signed with different keys from the config.
            String signKey = config.mSignatureInfo.get(ajaxInfo.getKey());
            SdkActionHandler
                    .getInstance()
                    .handleAjax(signKey, ajaxInfo, config.mHeaderInfo, config.mChannelId, config.mMediaId, callback);
        } else if (matchesFuncName(info, "close")) { //如果是关闭webview，清空
            SdkActionHandler.getInstance().closeWeb();
        } else if (matchesFuncName(info, "safariOpen")) {   //打开浏览器
            // The web view's Context is needed by the actions that start other screens, such as
            // the browser and the image picker.
            SdkActionHandler.getInstance().openSafari(webView.getContext(), info, callback);
        } else if (matchesFuncName(info, "share")) {    //分享
            SdkActionHandler.getInstance().share((ShareInfo) info, callback, config.mOnJsActionListener);
        } else if (matchesFuncName(info, "getUserMes")) {   //获取用户信息
            //优先交付给用户端，取用户端返回的用户参数
            SdkActionHandler.getInstance().getUserMessage(info, callback, config.mOnJsActionListener);
        } else if (matchesFuncName(info, "uploadImg","uploadImgPicker")) {   //上传图片
            SdkActionHandler.getInstance().uploadImage(webView.getContext(), info, callback);
        } else if (matchesFuncName(info, "imgPicker")) {    //选择图片
            SdkActionHandler.getInstance().openImagePicker(webView.getContext(), info, callback);
        } else if (matchesFuncName(info, "custom")) {    //统计
            SdkActionHandler.getInstance().handleCustom((CustomInfo) info, callback, config.mOnJsActionListener);
        } else if (matchesFuncName(info, "log")) {    //log
            SdkActionHandler.getInstance().log((LogInfo) info);
        } else if (matchesFuncName(info, "showConsole")) {  //显示控制台
            SdkActionHandler.getInstance().showConsole(webView);
        } else if (matchesFuncName(info, "database")) {
            DatabaseInfo databaseInfo = (DatabaseInfo) info;
            SdkActionHandler.getInstance().handleDatabase(databaseInfo, callback, webView);
        } else if (matchesFuncName(info, "clearCookie")) {
            SdkActionHandler.getInstance().clearCookie(info, callback, webView, config.mUrl);
        } else if (matchesFuncName(info, "getDeviceInfo")) {
            SdkActionHandler.getInstance().getDeviceInfo(callback, webView, config.mUrl, config.mChannelId, config.mMediaId);

        } else {  //未找到匹配
            // Fallback for funcnames with no branch: responds with code -1, the "function not
            // implemented" message once ErrorMessageManager.init has run.
            callback.respond(ErrorMessageManager.getInstance().getMessage(-1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results unchanged to the SdkActionHandler singleton, which also received
        // the upload and picker requests above.
        SdkActionHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
