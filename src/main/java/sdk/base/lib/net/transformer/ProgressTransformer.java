package sdk.base.lib.net.transformer;

import sdk.base.lib.util.DialogUtils;

import android.app.Activity;
import android.content.Context;

import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Runs a request on the io scheduler and delivers its result on the main thread. When asked, it
 * also shows the loading dialog from subscription until the request ends, fails or is disposed;
 * the dialog needs a screen, so a context that is no running Activity shows none.
 */
public class ProgressTransformer {

    private final Context context;

    public ProgressTransformer(Context context) {
        this.context = context;
    }

    public <T> ObservableTransformer<T, T> transformer(final boolean showProgress) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                // Deferred so that each subscription has its own dialog.
                return Observable.defer(new Callable<ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> call() {
                        final LoadingDialog[] dialog = new LoadingDialog[1];
                        // The first subscribeOn decides where the request runs; the second one only
                        // moves doOnSubscribe, so the dialog is shown on the main thread.
                        return upstream.subscribeOn(Schedulers.io())
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) {
                                        if (showProgress && canShowDialog()) {
                                            dialog[0] = DialogUtils.showLoading(context);
                                        }
                                    }
                                })
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(new Action() {
                                    @Override
                                    public void run() {
                                        if (dialog[0] != null) {
                                            DialogUtils.dismiss(dialog[0]);
                                            dialog[0] = null;
                                        }
                                    }
                                });
                    }
                });
            }
        };
    }

    /**
     * The same transformer under the name the login platforms use.
     */
    public <T> ObservableTransformer<T, T> withProgress(boolean showProgress) {
        return transformer(showProgress);
    }

    private boolean canShowDialog() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
