package com.tortatix.gateway.gwsdk_library.view;

import android.content.Context;

/**
 * The loading dialog LoadingHelper shows; usable wherever a LoadingDialog is expected.
 */
public class HelperLoadingDialog extends LoadingDialog {

    public HelperLoadingDialog(Context context) {
        super(context);
    }
}
