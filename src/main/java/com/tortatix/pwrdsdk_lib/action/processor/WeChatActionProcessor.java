/*
 * Handles a JS WeChat pay action by subscribing for the payment response on RxBus and then sending
 * the WeChat app a PayReq built from the JS parameters. The response arrives later as a PayResp.
 * Its errCode is turned into a JSON result for the ResultCallBack: 0 for success, -2 for cancel
 * and -1 for failure. The subscription is then removed. If WeChat is not installed, a -1 result
 * carrying a localized hint is returned at once instead.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsResultBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsWXPayParam;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

public class WeChatActionProcessor extends BaseActionProcessor<JsWXPayParam> {

    @Override
    protected Type getParamType() {
        return new TypeToken<JsActionBean<JsWXPayParam>>() {
        }.getType();
    }

    @Override
    protected void handleParam(Context context, JsWXPayParam bean, ResultCallBack callBack) {
        // The subscription is made before the request is sent, so a response cannot arrive before
        // anything is listening.
        subscribePayResult(callBack, bean);
        launchWeChatPay(context, bean, callBack);
    }

    public static void launchWeChatPay(Context context, JsWXPayParam data, ResultCallBack callBack) {
        // The API is created without an app id; registerApp then supplies the id from the JS
        // parameters before the install check and the request.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);

        wxapi.registerApp(data.getAppId());
        if (!wxapi.isWXAppInstalled()) {
            Logger.info("---WeChatProcessor---wechat is not exist");
            String wechatNotInstall = ConfigUtils.getString(LanguageUtil.applyLocale(context, LanguageUtil.getCurrentLocale(context)), "global_share_no_wx_hint");
            JsResultBean<String> notInstallResult = new JsResultBean<>(-1, wechatNotInstall, null);
            callBack.onResult(JsonUtils.toJson(notInstallResult));
            return;
        }
        Logger.info("---WeChatProcessor---wechat pay start");

        PayReq req = new PayReq();
        req.appId = data.getAppId();
        req.partnerId = data.getPartnerId();
        req.prepayId = data.getPrepayId();
        req.packageValue = data.getPackageName();
        req.nonceStr = data.getNonceStr();
        req.timeStamp = data.getTimestamp();
        req.sign = data.getSign();
        // This only hands the request off; the outcome comes back through the RxBus subscription,
        // not from this method.
        wxapi.sendReq(req);
    }

    private void subscribePayResult(ResultCallBack callBack, JsWXPayParam bean) {
        // The tag is this processor's toString, so unRegister below removes this instance's
        // subscription; the prepay id is passed as the second key.
        RxBus.getInstance().doSubscribe(this.toString(), bean.getPrepayId(), PayResp.class, new Consumer<PayResp>() {
            @Override
            public void accept(PayResp resp) throws Exception {
                Logger.info("---WeChatProcessor---errCode : " + resp.errCode + " errStr : " + resp.errStr);
                String json = "";
                switch (resp.errCode) {
                    case 0:
                        json = JsonUtils.toJson(new JsResultBean(0, "success", null));
                        break;
                    case -2:
                        json = JsonUtils.toJson(new JsResultBean(-2, "cancel", null));
                        break;
                    default:
                        json = JsonUtils.toJson(new JsResultBean(-1, "failure", null));
                        break;
                }

                Logger.error(getLogTag() + json);
                RxBus.getInstance().unRegister(WeChatActionProcessor.this.toString());
                callBack.onResult(json);

            }
        });
    }

    @Override
    protected String getLogTag() {
        return "---WeChatProcessor---";
    }
}
