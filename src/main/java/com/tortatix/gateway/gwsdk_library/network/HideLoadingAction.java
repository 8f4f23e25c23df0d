/*
 * Runs as the doFinally step of a LoadingTransformer chain and, only when that transformer's
 * showLoading is true, dismisses the dialog held on its factory.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;

import io.reactivex.functions.Action;

class HideLoadingAction implements Action {

    final LoadingTransformer transformer;

    HideLoadingAction(LoadingTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void run() throws Exception {
        if (transformer.showLoading) LoadingHelper.dismissLoading(transformer.factory.loadingView);
    }
}
