/*
 * Base observer that calls onSuccess on code 0, but on failure first shows the server message to
 * the user according to its message type: a non-cancelable OK dialog for ALERT, a toast for TOAST.
 * Failure paths end in onError. For ALERT that call waits until the dialog's OK button is pressed,
 * and is made at once if there is no context or the dialog cannot be shown.
 */
package com.tortatix.pwrdsdk_lib.net.observer.base;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.net.observer.BaseObserver;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
import com.tortatix.pwrdsdk_lib.utils.AlertDialogUtil;

public abstract class UIObserver<T> extends BaseObserver<T> {

    public static final String TAG = "---UIObserver---   ";

    protected UIObserver(Context context) {
        super(context);
    }

    @Override
    public void onNext(final StandardBaseResult<T> standardBaseResult) {
        if (standardBaseResult == null) {
            onError(-1, "data from server is null");
            return;
        }
        if (standardBaseResult.getCode() == 0) {
            onSuccess(standardBaseResult.getResult());
            return;
        }
        // Both a message and a message type are needed before anything is displayed. If either is
        // empty, nothing is shown and onError gets -1 with the message type, which may itself be
        // empty or null, as its message.
        if (!TextUtils.isEmpty(standardBaseResult.getMessage()) && !TextUtils.isEmpty(standardBaseResult.getMessageType())) {
            switch (standardBaseResult.getMessageType()) {
                case "ALERT":
                    // For ALERT, onError is not called here. It runs when the user taps OK in the
                    // dialog, or when the dialog cannot be shown.
                    showAlertDialog(standardBaseResult);
                    break;
                case "TOAST":
                    ToastUtil.show(String.valueOf(standardBaseResult.getMessage()));
                    // Unlike ALERT, TOAST reports the error straight after showing the toast,
                    // since a toast does not wait for the user.
                    onError(standardBaseResult.getCode(), standardBaseResult.getMessage());
                    break;
                // An unknown type shows nothing and reports -1, passing the type string in place
                // of the server message. For example, type "POPUP" gives onError(-1, "POPUP").
                default:
                    Logger.error(TAG + "messageType not exist");
                    onError(-1, standardBaseResult.getMessageType());
                    break;
            }
        } else {
            Logger.error(TAG + "message or messageType is null");
            onError(-1, standardBaseResult.getMessageType());
        }
    }

    /**
     * The dialog cannot be cancelled, so the OK button reaches onError; a dialog that cannot be
     * shown reaches it at once.
     */
    private void showAlertDialog(final StandardBaseResult<T> standardBaseResult) {
        if (mContext != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(String.valueOf(standardBaseResult.getMessage()))
                    .setCancelable(false).setPositiveButton(ConfigUtils.getString(mContext, "global_lib_alert_ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onError(standardBaseResult.getCode(), standardBaseResult.getMessage());
                                }
                            }).create();
            if (!AlertDialogUtil.showAlertDialog(alertDialog)) {
                onError(standardBaseResult.getCode(), standardBaseResult.getMessage());
            }
        } else {
            // Without a context no dialog can be built, so the error is reported with -1 and a
            // fixed text instead of the server's code and message.
            onError(-1, "mContext is null, activity is running?");
        }
    }
}
