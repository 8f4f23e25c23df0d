package com.tortatix.gateway.gwsdk_library.view;

import android.content.Context;

/**
 * The loading dialog LoadingHelper shows; usable wherever a LoadingDialog is expected.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context) {
        super(context);
    }
}
