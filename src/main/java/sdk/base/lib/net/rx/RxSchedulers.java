package sdk.base.lib.net.rx;

import sdk.base.lib.net.transformer.ProgressTransformer;

import android.content.Context;

import io.reactivex.ObservableTransformer;

/**
 * Puts a request on the io scheduler with its result on the main thread, and shows the loading
 * dialog while it runs when asked (see ProgressTransformer).
 */
public class RxSchedulers {

    private final Context context;

    public RxSchedulers(Context context) {
        this.context = context;
    }

    public <T> ObservableTransformer<T, T> applySchedulers(boolean showLoading) {
        return new ProgressTransformer(context).transformer(showLoading);
    }
}
