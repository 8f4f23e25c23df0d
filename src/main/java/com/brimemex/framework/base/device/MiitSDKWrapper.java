package com.brimemex.framework.base.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sdk.base.lib.util.Logger;

/**
 * Owns the one MiitHelper and the flag the device-id library last reported: whether this device
 * supports the ids at all. MiitHelper times out on the thread that built it, so it is built and
 * driven on the main thread.
 */
public class MiitSDKWrapper {

    private static volatile MiitSDKWrapper instance;

    private volatile boolean mIsSupportDevice;
    private MiitHelper miitHelper;

    private MiitSDKWrapper() {
    }

    public static MiitSDKWrapper getInstance() {
        if (instance == null) {
            synchronized (MiitSDKWrapper.class) {
                if (instance == null) {
                    instance = new MiitSDKWrapper();
                }
            }
        }
        return instance;
    }

    public void setSupportDevice(boolean isSupportDevice) {
        this.mIsSupportDevice = isSupportDevice;
    }

    public boolean isSupportDevice() {
        return mIsSupportDevice;
    }

    /**
     * Asks for the device ids; listener is told once, when they arrive, when the device turns out
     * not to be supported, or after MiitHelper's timeout. Called off the main thread, the request
     * is posted to it.
     */
    public void getDeviceIds(final Context context, final MiitSDKListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getMiitHelper().getDeviceIds(context, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getMiitHelper().getDeviceIds(context, listener);
                }
            });
        }
    }

    /**
     * Only ever called on the main thread.
     */
    private MiitHelper getMiitHelper() {
        if (miitHelper == null) {
            miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsAvailable(String idsInfo) {
                    Logger.print("---MiitSDKWrapper--- " + idsInfo);
                }
            });
        }
        return miitHelper;
    }
}
