package com.brimemex.pwm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;

/**
 * WeChat starts this activity with its answer to a login or share request. The answer (a
 * SendAuth.Resp or SendMessageToWX.Resp) is posted on RxBus, where WeiXinLoginPlatform or
 * WeChatSharePlatform waits for it, and the activity closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        RxBus.getInstance().post(resp);
    }
}
