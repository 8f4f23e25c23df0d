// Stand-in for the WeChat open SDK's IWXAPI implementation, playing the WeChat app's part. WeChat counts as
// installed when the package manager knows the package com.tencent.mm. sendReq needs a registered app id and a
// request whose checkArgs() holds; it then answers the way WeChat does, by starting the app's own entry activity
// with the answer in the extras: <package>.wxapi.WXEntryActivity for SendAuth (errCode ERR_OK with a one-time code
// computed from the app id, the package, scope, state and a request count, or ERR_USER_CANCEL when
// WXAPIFactory.cancelNext is set) and
// <package>.wxapi.WXPayEntryActivity for PayReq (ERR_USER_CANCEL unless WXAPIFactory.paid), and
// <package>.wxapi.WXEntryActivity for SendMessageToWX (ERR_OK, or ERR_SENT_FAILED when the image, a path or a
// content URI, cannot be read). The answer carries the request's transaction. sendReq returns false
// when that activity is not declared. handleIntent turns the extras back into the answer for the entry activity.
package com.tencent.mm.opensdk.openapi;

import static standin.Hashes.hex;
import static standin.Hashes.sha256;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

final class StandInWXAPI implements IWXAPI {
    private static final String TAG = "StandInWXAPI";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final AtomicLong REQUESTS = new AtomicLong();

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public void unregisterApp() {
        appId = null;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (appId == null || req == null || !req.checkArgs() || !isWXAppInstalled()) {
            Log.w(TAG, "sendReq refused: appId=" + appId + " req=" + req);
            return false;
        }
        String pkg = context.getPackageName();
        BaseResp resp;
        String entry;
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.state = auth.state;
            if (WXAPIFactory.cancelNext) {
                WXAPIFactory.cancelNext = false;
                answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            } else {
                answer.errCode = BaseResp.ErrCode.ERR_OK;
                answer.code = hex(sha256("code|" + appId + "|" + pkg + "|" + auth.scope + "|" + auth.state
                        + "|" + REQUESTS.incrementAndGet())).substring(0, 32);
            }
            resp = answer;
            entry = pkg + ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            PayResp answer = new PayResp();
            answer.prepayId = pay.prepayId;
            answer.extData = pay.extData;
            answer.errCode = WXAPIFactory.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = answer;
            entry = pkg + ".wxapi.WXPayEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
            Object media = ((SendMessageToWX.Req) req).message.mediaObject;
            answer.errCode = !(media instanceof WXImageObject) || readable(((WXImageObject) media).imagePath)
                    ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED;
            resp = answer;
            entry = pkg + ".wxapi.WXEntryActivity";
        } else {
            Log.w(TAG, "sendReq: request type " + req.getType() + " is not answered by the stand-in");
            return false;
        }
        resp.transaction = req.transaction;
        resp.openId = req.openId;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName(pkg, entry).putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            Log.w(TAG, "sendReq: " + entry + " is not declared in the manifest");
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !extras.containsKey("_wxapi_resp_type")) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_resp_type")) {
            case SendAuth.TYPE:
                resp = new SendAuth.Resp();
                break;
            case PayReq.TYPE:
                resp = new PayResp();
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    /** Whether WeChat could read the shared image: a content or file URI, or a plain file path. */
    private boolean readable(String path) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && in.read() != -1;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
