/*
 * Holds the Context used to create a loading dialog and the dialog last shown, which the show and
 * hide steps of each transformer it makes share.
 */
package com.tortatix.gateway.gwsdk_library.network;

import android.content.Context;

import com.tortatix.gateway.gwsdk_library.view.LoadingDialog;

import io.reactivex.ObservableTransformer;

public class LoadingTransformerFactory {
    Context context;
    LoadingDialog loadingView;

    public LoadingTransformerFactory(Context context) {
        this.context = context;
    }

    public <T> ObservableTransformer<T, T> withLoading(boolean showLoading) {
        return new LoadingTransformer(this, showLoading);
    }
}
