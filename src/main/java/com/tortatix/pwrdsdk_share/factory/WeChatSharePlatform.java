/*
 * Sends a web page or an image to WeChat through its open SDK and maps the reply's error code to
 * ShareCallback. share reads the app id from config, checks that WeChat is installed, registers
 * the app and builds the message. It then subscribes on RxBus under this object's tag before
 * sending, so the listener is already in place when a reply is posted. The subscription is removed
 * when the matching reply arrives, when sending fails, or on release.
 */
package com.tortatix.pwrdsdk_share.factory;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.pwrdsdk_base.exception.AppUninstallException;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;

import sdk.base.lib.res.ConfigUtils;

/**
 * Shares through the WeChat SDK to a chat (scene 0) or Moments (scene 1). WeChat answers in the
 * app's WeChat entry activity, which posts the answer on RxBus; the answer to this request is
 * told apart by its transaction.
 */
class WeChatSharePlatform extends SharePlatform {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * The inherited toString gives each instance its own RxBus key, and the same key is used to
     * unregister.
     */
    private final String tag = toString();

    @Override
    public void share(Context context, ShareObj shareObj, final ShareCallback callback) {
        String appId;
        try {
            // A config lookup failure is reported as the share's failure.
            appId = ConfigUtils.getConfigValue(context, "wechat_app_id");
        } catch (Exception e) {
            callback.onShareFailed(e);
            return;
        }
        // The true flag asks the SDK to check the app's signature.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        if (!wxApi.isWXAppInstalled()) {
            callback.onShareFailed(new AppUninstallException("WeChat not install"));
            return;
        }
        wxApi.registerApp(appId);

        WXMediaMessage message = new WXMediaMessage();
        if (isImageShare(shareObj)) {
            // WeChat reads the image through its content URI, so it is granted read access.
            context.grantUriPermission(WECHAT_PACKAGE, shareObj.getImgUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = shareObj.getImgUri().toString();
            message.mediaObject = imageObject;
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareObj.getWebLink();
            message.mediaObject = webpageObject;
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds gives each request its own transaction for matching
        // the reply.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = shareObj.getShareScene();

        RxBus.getInstance().doSubscribe(tag, SendMessageToWX.Resp.class, resp -> {
            // Replies to other requests on the bus are ignored and leave the subscription in
            // place.
            if (req.transaction.equals(resp.transaction)) {
                RxBus.getInstance().unRegister(tag);
                handleResp(resp, callback);
            }
        });
        // When sendReq returns false no reply will come, so the subscription is removed here.
        if (!wxApi.sendReq(req)) {
            RxBus.getInstance().unRegister(tag);
            callback.onShareFailed(new Exception("WeChat share: the request was not sent"));
        }
    }

    private static void handleResp(SendMessageToWX.Resp resp, ShareCallback callback) {
        // Any code other than success or user cancel becomes a failure carrying WeChat's code and
        // text.
        if (resp.errCode == ErrCode.ERR_OK) {
            callback.onShareSuccess();
        } else if (resp.errCode == ErrCode.ERR_USER_CANCEL) {
            callback.onShareCancel();
        } else {
            callback.onShareFailed(new Exception("WeChat share: error " + resp.errCode + " " + resp.errStr));
        }
    }

    @Override
    public void release() {
        // Stops waiting for a reply, so no callback follows.
        RxBus.getInstance().unRegister(tag);
    }
}
