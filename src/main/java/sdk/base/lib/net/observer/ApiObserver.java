package sdk.base.lib.net.observer;

import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;

import io.reactivex.Observer;

/**
 * An observer of one SDK server call: it gets the server's StandardBaseResult envelope.
 */
public interface ApiObserver<T> extends Observer<StandardBaseResult<T>> {
}
