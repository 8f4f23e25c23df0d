package com.tortatix.gateway.gwsdk_library.util;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

/**
 * Shows and hides the loading dialog. A dialog needs a live Activity; for any other context
 * nothing is shown and null is returned. dismiss accepts null.
 */
public class LoadingHelper {

    /** Returns null when show is false. */
    public static LoadingDialog show(Context context, boolean show) {
        if (!show) {
            return null;
        }
        return showLoading(context);
    }

    public static LoadingDialog showLoading(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window went away with its activity.
                LogUtil.error("--LoadingHelper--dismiss: " + e.getMessage());
            }
        }
    }

    public static void dismissLoading(LoadingDialog dialog) {
        dismiss(dialog);
    }
}
