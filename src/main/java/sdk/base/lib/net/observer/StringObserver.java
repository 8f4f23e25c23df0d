package sdk.base.lib.net.observer;

/**
 * A ResponseObserver of a text answer (a raw response body read as a String).
 */
public abstract class StringObserver extends ResponseObserver<String> {
}
