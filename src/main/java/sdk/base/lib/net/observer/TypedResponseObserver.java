package sdk.base.lib.net.observer;

import sdk.base.lib.net.RequestManager;
import sdk.base.lib.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a call whose body is the data itself, not the SDK envelope (e.g. a third-party
 * REST answer): each value goes to onSuccess, a failure to onFail with its message. While it
 * runs, the request is kept in RequestManager under setTag().
 */
public abstract class TypedResponseObserver<T> implements Observer<T> {

    private String tag;
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        tag = setTag();
        RequestManager.getInstance().add(tag, d);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        RequestManager.getInstance().remove(tag, disposable);
        Logger.printError("---TypedResponseObserver--- " + e);
        onFail(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onComplete() {
        RequestManager.getInstance().remove(tag, disposable);
    }

    protected abstract String setTag();

    protected abstract void onFail(String msg);

    protected abstract void onSuccess(T t);
}
