// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). The IWXAPI it makes plays the
// WeChat app's part; see StandInWXAPI. Tests set cancelNext to make the next auth request a user cancel, and
// only tests may set paid: without it every payment ends as a user cancel.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    /** Set by tests only: the next SendAuth request ends as a user cancel. Cleared when used. */
    public static volatile boolean cancelNext;
    /** Set by tests only: payments succeed. Default false: every payment ends as a user cancel. */
    public static volatile boolean paid;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }
}
