/*
 * Wraps a request Observable with a loading dialog that is shown on subscription and hidden when
 * the stream ends, with both steps gated by showLoading.
 */
package com.tortatix.gateway.gwsdk_library.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class LoadingTransformer implements ObservableTransformer {

    final LoadingTransformerFactory factory;
    final boolean showLoading;

    LoadingTransformer(LoadingTransformerFactory factory, boolean showLoading) {
        this.factory = factory;
        this.showLoading = showLoading;
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        // The subscribeOn(io) nearest the source decides where the request runs, while the later
        // subscribeOn(mainThread) makes the doOnSubscribe show step run on the main thread;
        // results and doFinally then arrive on the main thread through observeOn.
        return upstream.subscribeOn(Schedulers.io())
                .doOnSubscribe(new ShowLoadingConsumer(this))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).doFinally(new HideLoadingAction(this));
    }
}
