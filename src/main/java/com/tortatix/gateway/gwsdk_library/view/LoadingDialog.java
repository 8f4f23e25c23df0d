package com.tortatix.gateway.gwsdk_library.view;

import android.app.Dialog;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.R;

/**
 * A small progress dialog the user cannot dismiss; the code that shows it dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.style_gateway_load_dialog);
        setContentView(R.layout.gateway_load_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
