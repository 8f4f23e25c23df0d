// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase.BaseReq): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /** Whether the request carries what WeChat needs; sendReq refuses it otherwise. */
    public abstract boolean checkArgs();
}
