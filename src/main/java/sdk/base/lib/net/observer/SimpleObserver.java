package sdk.base.lib.net.observer;

import sdk.base.lib.net.RequestManager;
import sdk.base.lib.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a typed background task: each value goes to onSuccess, a failure to onFailure with
 * its message. While it runs, the task is kept in RequestManager under getTag().
 */
public abstract class SimpleObserver<T> implements Observer<T> {

    private String tag;
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        tag = getTag();
        RequestManager.getInstance().add(tag, d);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        RequestManager.getInstance().remove(tag, disposable);
        Logger.printError("---SimpleObserver--- " + e);
        onFailure(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onComplete() {
        RequestManager.getInstance().remove(tag, disposable);
    }

    protected abstract String getTag();

    protected abstract void onFailure(String fail);

    protected abstract void onSuccess(T t);
}
