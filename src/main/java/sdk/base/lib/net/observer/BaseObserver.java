package sdk.base.lib.net.observer;

import sdk.base.lib.net.RequestManager;
import sdk.base.lib.net.callback.ApiCallback;
import sdk.base.lib.util.Logger;

import android.content.Context;

import io.reactivex.disposables.Disposable;

/**
 * Base of the SDK server observers. Subclasses read the envelope in onNext and end in onSuccess
 * or onError(code, message); a failed request (no answer, bad body) ends in onError(-1, its
 * message). While it runs, the request is kept in RequestManager under setTag(), so cancelling
 * that tag stops it.
 */
public abstract class BaseObserver<T> implements ApiCallback<T> {

    protected Context mContext;
    private String tag;
    private Disposable disposable;

    public BaseObserver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        tag = setTag();
        RequestManager.getInstance().add(tag, d);
    }

    @Override
    public void onError(Throwable e) {
        RequestManager.getInstance().remove(tag, disposable);
        Logger.printError("---BaseObserver--- " + e);
        onError(-1, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onComplete() {
        RequestManager.getInstance().remove(tag, disposable);
    }

    protected abstract void onSuccess(T t);

    protected abstract void onError(int code, String msg);

    /**
     * The tag the request is kept under in RequestManager.
     */
    protected abstract String setTag();
}
