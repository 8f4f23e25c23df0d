/*
 * Asks the mdid SDK for the device's OAID, VAID and AAID and hands the outcome to callers waiting
 * on it. getDeviceIds starts the SDK with this object as the callback, wraps each caller's
 * listener in a bean with a running index and queues it. If the init result means the ids will
 * come later, a delayed message is armed as a timeout; otherwise the queue is flushed at once.
 * OnSupport saves the ids through DeviceUtils, then flushes every queued listener and cancels its
 * timeout. The SDK callback and the handler share the queue, so each access holds lock.
 */
package com.brimemex.framework.base.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";
    /**
     * Delay in milliseconds before a still-queued listener is told "time out".
     */
    private static final int TIME_OUT = 2000;
    private boolean supportDevice;
    private MiitHelper.AppIdsUpdater idsUpdater;
    private Context context;
    private Object lock = new Object();
    /**
     * Goes up by one on each getDeviceIds call and becomes both the bean's index and the what code
     * of its timeout message, so one pending timeout can be cancelled without touching the others.
     */
    private int listenerIndex = 0;
    private List<MiitSDKListenerBean> miitSDKListeners = new ArrayList<>(3);
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * object must be created on a thread that has one.
     */
    private Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (MiitHelper.this.lock) {
                MiitSDKListenerBean listenerBean = (MiitSDKListenerBean) msg.obj;
                // If OnSupport already flushed the bean, it is no longer in the list and nothing
                // happens, so a listener is never answered twice.
                if (listenerBean != null && MiitHelper.this.miitSDKListeners.contains(listenerBean)) {
                    DeviceUtils.getDeviceUUID_v2(MiitHelper.this.context);
                    if (listenerBean.listener != null) {
                        listenerBean.listener.onMiitSDKFinishValidation(MiitHelper.this.makeMiitSDKMsg("time out", listenerBean));
                    }

                    MiitHelper.this.miitSDKListeners.remove(listenerBean);
                }

            }
        }
    };

    /**
     * SDK callback. A null supplier still flushes the queue as "null supplier", and the message
     * then shows whatever ids DeviceUtils held before.
     */
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        Log.e("MiitHelper", "OnSupport() isSupport: " + isSupport + ", _supplier:" + idSupplier);
        MiitSDKWrapper.getInstance().setSupportDevice(isSupport);
        String listenerType;
        if (idSupplier == null) {
            listenerType = "null supplier";
        } else {
            DeviceUtils.setCoreMiitErrorCode(this.context, "NULL");
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            if (this.context != null) {
                DeviceUtils.setMiitOAID(this.context, oaid);
                DeviceUtils.setMiitVAID(this.context, vaid);
                DeviceUtils.setMiitAAID(this.context, aaid);
            }

            String idsInfo = "support: " + (isSupport ? "true" : "false") + "\n" + "OAID: " + oaid + "\n" + "VAID: " + vaid + "\n" + "AAID: " + aaid + "\n";
            // Called only after all three ids have been read from the supplier.
            idSupplier.shutDown();
            if (this.idsUpdater != null) {
                this.idsUpdater.onIdsAvailable(idsInfo);
            }

            listenerType = "normal case";
        }

        this.processListener(listenerType);
    }

    public MiitHelper(MiitHelper.AppIdsUpdater idsUpdater) {
        this.idsUpdater = idsUpdater;
    }

    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int DirectCall(Context context) {
        return new MdidSdk().InitSdk(context, this);
    }

    /**
     * The ids come from DeviceUtils and not from the bean, so a timeout reports the values saved
     * last, possibly from an earlier call, e.g. "listerType: time out, errorCode: <init code>,
     * listenerIndex: 0, oaid: ...".
     */
    private String makeMiitSDKMsg(String listenerType, MiitSDKListenerBean listenerBean) {
        StringBuffer message = new StringBuffer();
        message.append("listerType: ").append(listenerType).append(", ");
        message.append("errorCode: ").append(listenerBean.errorCode).append(", ");
        message.append("listenerIndex: ").append(listenerBean.listenerIndex).append(", ");
        message.append("oaid: ").append(DeviceUtils.getMiitOAID(this.context)).append(", ");
        message.append("vaid: ").append(DeviceUtils.getMiitVAID(this.context)).append(", ");
        message.append("aaid: ").append(DeviceUtils.getMiitAAID(this.context));
        return message.toString();
    }

    private void processListener(String listenerType) {
        synchronized (this.lock) {
            Iterator<MiitSDKListenerBean> iterator = this.miitSDKListeners.iterator();

            while (iterator.hasNext()) {
                DeviceUtils.getDeviceUUID_v2(this.context);
                MiitSDKListenerBean listenerBean = iterator.next();
                // Cancels this bean's timeout so the handler does not fire for a listener that has
                // already been answered.
                if (this.timeoutHandler.hasMessages(listenerBean.listenerIndex)) {
                    this.timeoutHandler.removeMessages(listenerBean.listenerIndex);
                }

                if (listenerBean.listener != null) {
                    listenerBean.listener.onMiitSDKFinishValidation(this.makeMiitSDKMsg(listenerType, listenerBean));
                }

                // Removes through the iterator so the list can shrink during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
            }

        }
    }

    private void registerListener(MiitSDKListenerBean listener) {
        synchronized (this.lock) {
            this.miitSDKListeners.add(listener);
        }
    }

    private void setListenerTimeout(MiitSDKListenerBean listenerBean) {
        Message msg = Message.obtain();
        msg.what = listenerBean.listenerIndex;
        msg.obj = listenerBean;
        this.timeoutHandler.sendMessageDelayed(msg, TIME_OUT);
    }

    /**
     * The context is kept for the later DeviceUtils reads in the callbacks. The bean is queued
     * before the branch, so the flush below answers it too.
     */
    public void getDeviceIds(Context context, MiitSDKListener listener) {
        this.context = context;
        int initResult = this.CallFromReflect(context);
        MiitSDKListenerBean listenerBean = new MiitSDKListenerBean(listener, this.listenerIndex, initResult);
        ++this.listenerIndex;
        this.registerListener(listenerBean);
        if (initResult == 1008614) {
            // ids arrive later through OnSupport; report a timeout if they don't
            this.setListenerTimeout(listenerBean);
        } else {
            // Any other init result answers the whole queue at once, including beans still waiting
            // from earlier calls.
            this.processListener("0 or non support device");
        }

        // Written after the listeners are handled, so if OnSupport ran during InitSdk, this init
        // code replaces the value it set.
        DeviceUtils.setCoreMiitErrorCode(context, String.valueOf(initResult));
    }

    /**
     * Starts the SDK with no callback just to read the result code and stores that code.
     * supportDevice is only ever set to true, so once it is true later calls keep returning true.
     */
    public boolean ifSupportDevice(Context context) {
        this.context = context;
        int initResult = MdidSdkHelper.InitSdk(context, true, null);
        if (initResult == 0 || initResult != 1008612 && initResult != 1008613 && initResult != 1008611 && initResult == 1008614) {
            this.supportDevice = true;
        }

        DeviceUtils.setCoreMiitErrorCode(context, String.valueOf(initResult));
        return this.supportDevice;
    }

    /**
     * Gets the multi-line support and id text built in OnSupport, and only when the supplier was
     * not null.
     */
    public interface AppIdsUpdater {
        void onIdsAvailable(String idsInfo);
    }
}
