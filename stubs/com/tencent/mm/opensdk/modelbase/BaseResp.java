// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase.BaseResp): WeChat's answer, carried to the
// app's .wxapi entry activity in the intent extras (toBundle/fromBundle).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_resp_type", getType());
        bundle.putInt("_wxapi_resp_errcode", errCode);
        bundle.putString("_wxapi_resp_errstr", errStr);
        bundle.putString("_wxapi_resp_transaction", transaction);
        bundle.putString("_wxapi_resp_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_resp_errcode");
        errStr = bundle.getString("_wxapi_resp_errstr");
        transaction = bundle.getString("_wxapi_resp_transaction");
        openId = bundle.getString("_wxapi_resp_openid");
    }
}
