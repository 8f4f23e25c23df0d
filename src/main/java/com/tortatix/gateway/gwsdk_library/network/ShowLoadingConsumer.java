/*
 * Shows a loading dialog when a LoadingTransformer chain is subscribed, if its showLoading is
 * true, and stores it on the factory so HideLoadingAction can dismiss it.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.gateway.gwsdk_library.util.LoadingHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

class ShowLoadingConsumer implements Consumer<Disposable> {

    final LoadingTransformer transformer;

    ShowLoadingConsumer(LoadingTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void accept(Disposable disposable) throws Exception {
        if (transformer.showLoading) {
            transformer.factory.loadingView = LoadingHelper.showLoading(transformer.factory.context);
        }
    }
}
