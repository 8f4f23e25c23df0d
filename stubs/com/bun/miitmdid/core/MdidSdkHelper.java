// Stand-in for the MSA device-id library (com.bun.miitmdid): there is no device-id service here, so
// every device is reported as not supported, to the listener at once and by the returned code.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /**
     * The code MiitHelper reads as "device not supported"; it never waits for a callback.
     */
    static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
