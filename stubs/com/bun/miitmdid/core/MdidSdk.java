// Stand-in for the MSA device-id library (com.bun.miitmdid): the direct-call entry, answered the
// same way as MdidSdkHelper (device not supported).
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {

    public MdidSdk() {
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, true, listener);
    }
}
