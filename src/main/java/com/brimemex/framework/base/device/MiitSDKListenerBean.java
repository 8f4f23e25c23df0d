package com.brimemex.framework.base.device;

/**
 * One pending getDeviceIds call in MiitHelper: its listener, its index (also the "what" of its
 * timeout message) and the code the device-id library returned for it.
 */
public class MiitSDKListenerBean {
    MiitSDKListener listener;
    int listenerIndex;
    int errorCode;

    public MiitSDKListenerBean(MiitSDKListener listener, int listenerIndex, int errorCode) {
        this.listener = listener;
        this.listenerIndex = listenerIndex;
        this.errorCode = errorCode;
    }
}
