/*
 * Adapts the server's BaseResult envelope to two callbacks, choosing success or failure from the
 * result code and turning stream errors into failures.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.gateway.gwsdk_library.bean.BaseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ResultObserver<T> implements Observer<BaseResult<T>> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResult<T> result) {

        // Codes 1 and 0 both count as success, and -1 reports a fixed "network error"; any other
        // code, e.g. 2, passes the server's message to onFailure.
        switch (result.getCode()) {
            case 1:
                onSuccess(result.getResult());
                break;
            case 0:
                onSuccess(result.getResult());
                break;
            case -1:
                onFailure("network error");
                break;
            default:
                onFailure(result.getMessage());
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        // A thrown error's message may be null, so onFailure can receive null.
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(String msg);
}
