package com.brimemex.pwm.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;

/**
 * WeChat starts this activity with its answer to a payment. The PayResp is posted on RxBus under
 * its prepay id, the key WeChatActionProcessor waits on, and the activity closes at once.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // RxBus ends every keyed subscription on an event with a null key, so such an answer is dropped.
        if (resp instanceof PayResp && ((PayResp) resp).prepayId != null) {
            RxBus.getInstance().post(((PayResp) resp).prepayId, resp);
        }
    }
}
