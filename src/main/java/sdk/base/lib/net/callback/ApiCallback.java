package sdk.base.lib.net.callback;

import sdk.base.lib.net.observer.ApiObserver;

/**
 * The type a caller holds when it picks one of the SDK server observers at run time (e.g. a game
 * or a UI observer); every BaseObserver is one, and it can be passed wherever an ApiObserver is
 * asked for.
 */
public interface ApiCallback<T> extends ApiObserver<T> {
}
