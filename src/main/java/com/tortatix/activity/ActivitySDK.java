package com.tortatix.activity;

import android.app.Activity;
import android.widget.Toast;

import com.brimemex.tool.console.ConsoleManager;
import com.brimemex.tool.console.log.PLog;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.UiResources;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.activity.utils.NetworkUtils;

import sdk.base.lib.util.CodecUtils;

/**
 * Shows web activity pages in an ActivityDialog over the given Activity, one page at a time.
 */
public class ActivitySDK {

    public static final String VERSION = "1.0.0";

    /**
     * Receives every page action of the "unityweb" bridge and the ones of "sdkweb" that only the host
     * can answer.
     */
    public interface OnJsActionListener {
        void onJsAction(String action, ResultCallBack callBack);
    }

    /**
     * Told once for each page that closes.
     */
    public interface OnWebCloseListener {
        void onWebClose();
    }

    private ActivityConfig config;
    private OnWebCloseListener webCloseListener;
    private ActivityDialog dialog;

    private ActivitySDK() {
    }

    public static ActivitySDK getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The config's close listener is told when a page closes. The page's own close (the "unityweb"
     * close, which calls the config's listener) closes the dialog first.
     */
    public void init(ActivityConfig config) {
        this.config = config;
        webCloseListener = config.mOnWebCloseListener;
        config.mOnWebCloseListener = new OnWebCloseListener() {
            @Override
            public void onWebClose() {
                if (dialog != null) {
                    dialog.close();
                } else {
                    notifyWebClosed();
                }
            }
        };
    }

    public ActivityConfig getConfig() {
        return config;
    }

    /**
     * url is a page address, or one in the form CodecUtils.encrypt gives, which is decoded first. A
     * page already showing over the same Activity loads the new address.
     */
    public void showWMWebViewWithUrl(Activity activity, String url) {
        if (config == null) {
            PLog.e("config can't be null!!! please invoke ActivitySDK#init first!!!");
            return;
        }
        ErrorMessageManager.getInstance().init(activity.getApplicationContext());
        PermissionManager.getInstance().init(activity.getApplicationContext());
        String pageUrl = NetworkUtils.isUrl(url) ? url : CodecUtils.decrypt(url);
        if (!NetworkUtils.isValidUrl(pageUrl)) {
            Toast.makeText(activity, UiResources.getString(activity, "pw_act_domain_invalid"), Toast.LENGTH_SHORT).show();
            return;
        }
        config.mUrl = pageUrl;
        if (dialog != null && dialog.getActivity() == activity && dialog.isShowing()) {
            dialog.loadUrl(pageUrl);
            return;
        }
        close();
        dialog = ActivityDialog.newInstance(pageUrl);
        dialog.show(activity.getFragmentManager(), "pw_act_dialog");
        activity.getFragmentManager().executePendingTransactions();
    }

    public void close() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void release() {
        close();
        ConsoleManager.getInstance().release();
        config = null;
    }

    /**
     * Called by each dialog once, when it is dismissed.
     */
    public void onDialogDismissed(ActivityDialog closed) {
        if (closed == dialog) {
            dialog = null;
        }
        notifyWebClosed();
    }

    private void notifyWebClosed() {
        if (config != null && webCloseListener != null) {
            webCloseListener.onWebClose();
        }
    }

    private static class InstanceHolder {
        private static final ActivitySDK instance = new ActivitySDK();
    }
}
