package com.brimemex.pwm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;

/**
 * WeChat starts this activity with its answer to a payment. The PayResp is posted on RxBus under
 * its prepay id, the key WeChatActionProcessor waits on, and the activity closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // RxBus ends every keyed subscription on an event with a null key, so such an answer is dropped.
        if (resp instanceof PayResp && ((PayResp) resp).prepayId != null) {
            RxBus.getInstance().post(((PayResp) resp).prepayId, resp);
        }
    }
}
