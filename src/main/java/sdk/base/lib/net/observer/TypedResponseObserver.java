package sdk.base.lib.net.observer;

/**
 * Observer of a call whose body is the data itself, not the SDK envelope (e.g. a third-party
 * REST answer): each value goes to onSuccess, a failure to onFail with its message. While it
 * runs, the request is kept in RequestManager under setTag().
 */
public abstract class TypedResponseObserver<T> extends SimpleObserver<T> {

    @Override
    protected final String getTag() {
        return setTag();
    }

    @Override
    protected final void onFailure(String fail) {
        onFail(fail);
    }

    protected abstract String setTag();

    protected abstract void onFail(String msg);
}
