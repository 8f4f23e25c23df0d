package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.WindowUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogUtil {

    /**
     * AlertDialog(AndroidX)通用show方法
     *
     * @return false when the dialog could not be shown
     */
    public static boolean showAlertDialog(AlertDialog alertDialog) {
        // Any exception from the WindowUtil hooks or from show() is logged, and the caller is told
        // the dialog failed to appear.
        try {
            Window window = alertDialog.getWindow();
            // The WindowUtil hooks run in a fixed order: beforeShow, then show(), then afterShow,
            // then completeShow.
            WindowUtil.beforeShow(window);
            alertDialog.show();
            WindowUtil.afterShow(window);
            WindowUtil.completeShow(window);
            return true;
        } catch (Exception e) {
            Logger.debug("--AlertDialogUtil--alertDialog show error!", e);
            return false;
        }
    }

    /**
     * AlertDialog(Android)通用show方法
     */
    public static void showAlertDialog(android.app.AlertDialog alertDialog) {
        try {
            Window window = alertDialog.getWindow();
            WindowUtil.beforeShow(window);
            alertDialog.show();
            WindowUtil.afterShow(window);
            WindowUtil.completeShow(window);
        } catch (Exception e) {
            Logger.debug("--AlertDialogUtil--alertDialog show error!", e);
        }
    }

    /**
     * 弹出 请点击重试
     */
    public static void showRetryDialog(Context context, int code, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Code -1 shows the local generic prompt instead of the given message.
        if (code == -1) {
            builder.setMessage(ConfigUtils.getString(context, "global_lib_warm_prompt_hint"));
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(ConfigUtils.getString(context, "global_lib_retry"), listener);
        AlertDialog alertDialog = builder.create();
        // Cannot be cancelled, so the retry listener is the only way out of the dialog.
        alertDialog.setCancelable(false);
        showAlertDialog(alertDialog);
    }

    /**
     * 弹出,点击OK关闭
     */
    public static void showOkDialog(Context context, int code, String message, ActionCallback callback) {
        // The code is appended after a space, for example "Login failed" and 1001 give "Login
        // failed 1001". A dialog that cannot be shown confirms at once.
        boolean shown = showAlertDialog(new AlertDialog.Builder(context).setMessage(message + " " + code)
                .setPositiveButton(ConfigUtils.getString(context, "global_lib_alert_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback must not be null. It is dereferenced on click without a check.
                        callback.onConfirm();
                    }
                }).setCancelable(false).create());
        if (!shown) {
            callback.onConfirm();
        }
    }

    /**
     * 按下OK回掉接口
     */
    public interface ActionCallback {
        void onConfirm();
    }
}
