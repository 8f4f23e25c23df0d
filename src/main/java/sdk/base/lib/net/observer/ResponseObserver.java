package sdk.base.lib.net.observer;

import sdk.base.lib.net.RequestManager;
import sdk.base.lib.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a value emitted by the caller's own Observable.create (login platforms that call a
 * third-party REST API through OkHttp). Such Observables are untyped, so this one observes Object
 * and hands each value to onSuccess as T; a failure goes to onError(message). While it runs, the
 * request is kept in RequestManager under getTag().
 */
public abstract class ResponseObserver<T> implements Observer<Object> {

    private String tag;
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        tag = getTag();
        RequestManager.getInstance().add(tag, d);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object value) {
        onSuccess((T) value);
    }

    @Override
    public void onError(Throwable e) {
        RequestManager.getInstance().remove(tag, disposable);
        Logger.printError("---ResponseObserver--- " + e);
        onError(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onComplete() {
        RequestManager.getInstance().remove(tag, disposable);
    }

    protected abstract String getTag();

    protected abstract void onError(String errorMsg);

    protected abstract void onSuccess(T t);
}
