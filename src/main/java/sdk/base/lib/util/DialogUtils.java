/*
 * showLoading makes a new LoadingDialog on every call and hands it back. The caller keeps that
 * instance and later passes it to any of the dismiss forms. Those forms ignore null, so dismissing
 * before anything was shown does nothing.
 */
package sdk.base.lib.util;

import android.content.Context;

import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;

/**
 * Shows and dismisses the SDK's loading dialog. Called on the main thread with an Activity context.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static LoadingDialog showLoading(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * This is the same as showLoading, so two calls show two separate dialogs, and each one needs
     * its own dismiss.
     */
    public static LoadingDialog showLoadingDialog(Context context) {
        return showLoading(context);
    }

    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(LoadingDialog dialog) {
        dismiss(dialog);
    }

    public static void dismissLoadingDialog(LoadingDialog dialog) {
        dismiss(dialog);
    }
}
