package com.tortatix.pwrdsdk_base.rxbus;

import sdk.base.lib.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RxBus
 */
public class RxBus {

    /**
     * Process-wide event bus. Subscriptions are grouped by a caller tag so unRegister can dispose
     * them together.
     */
    private static final String TAG = "--RxBus--";

    /**
     * PublishSubject只会把在订阅发生的时间点之后来自原始Observable的数据发射给观察者
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();
    /**
     * Tag to the disposables created under it. The tag must not be null when subscribing, since
     * ConcurrentHashMap rejects null keys.
     */
    private final Map<String, Set<Disposable>> mDisposableGroups = new ConcurrentHashMap<>();

    /**
     * 单例RxBus
     */
    private static class RxBusHolder {
        private static final RxBus INSTANCE = new RxBus();
    }

    public static RxBus getInstance() {
        return RxBusHolder.INSTANCE;
    }

    /**
     * 判断是否有订阅者
     */
    private boolean hasObservers() {
        return mBus.hasObservers();
    }

    /**
     * 转化Observable
     */
    private <T> Observable<T> toObservable(Class<T> classType) {
        return mBus.ofType(classType);
    }

    /**
     * 订阅
     *
     * @param tag       标志
     * @param event     事件
     * @param onNext    订阅
     * @param <T>       泛型
     */
    public <T> Disposable doSubscribe(String tag, Class<T> event, Consumer<T> onNext) {
        return doSubscribe(tag, event, null, onNext, null);
    }

    /**
     * 订阅
     *
     * @param tag       标志
     * @param event     事件
     * @param next      订阅
     * @param error     错误通知
     * @param <T>       泛型
     */
    public <T> Disposable doSubscribe(String tag, Class<T> event, Consumer<T> next, Consumer<Throwable> error) {
        return doSubscribe(tag, event, null, next, error);
    }

    /**
     * 订阅
     *
     * @param tag           标志
     * @param event         事件
     * @param transformer   ObservableTransformer
     * @param next          订阅
     * @param <T>           泛型
     */
    public <T> Disposable doSubscribe(String tag, Class<T> event,
                                      ObservableTransformer<T, T> transformer, Consumer<T> next) {
        return doSubscribe(tag, event, transformer, next, null);
    }

    /**
     * 订阅
     *
     * @param tag           标志
     * @param event         事件
     * @param transformer   ObservableTransformer
     * @param next          订阅
     * @param error         错误通知
     * @param <T>           泛型
     */
    @SuppressWarnings("unchecked")
    public <T> Disposable doSubscribe(String tag, Class<T> event,
                                      ObservableTransformer<T, T> transformer, Consumer<T> next, Consumer<Throwable> error) {
        if (error == null) {
            // The default handler only logs; as with any Rx error, the subscription ends after it.
            error = throwable -> logError(throwable);
        }
        // ofType also passes subclasses, and RxEvents sent by the keyed post reach a subscription
        // for RxEvent.class too.
        Observable<T> source = toObservable(event);
        Disposable disposable = (transformer == null) ? source.subscribe(next, error) : source.compose(transformer).subscribe(next, error);
        addToGroup(tag, disposable);
        return disposable;
    }

    /**
     * An existing tag reuses its set, so repeated subscriptions join one group. Runs under the map's
     * lock, as unRegister does, so concurrent subscribes and unRegister of one tag neither lose a set
     * nor iterate one that is changing.
     */
    private void addToGroup(String tag, Disposable disposable) {
        synchronized (mDisposableGroups) {
            Set<Disposable> disposables = mDisposableGroups.get(tag);
            if (disposables == null) {
                disposables = new HashSet<>();
                disposables.add(disposable);
                mDisposableGroups.put(tag, disposables);
            } else {
                disposables.add(disposable);
            }
        }
    }

    /**
     * 解除订阅
     *
     * @param tag   相同tag
     */
    public void unRegister(String tag) {
        // A null or unknown tag does nothing.
        if (tag == null) {
            return;
        }
        synchronized (mDisposableGroups) {
            Set<Disposable> disposables = mDisposableGroups.get(tag);
            if (disposables != null) {
                for (Disposable item : disposables) {
                    if (!item.isDisposed()) {
                        item.dispose();
                    }
                }
                // Removed after disposing, so a later subscription with this tag starts a new set.
                mDisposableGroups.remove(tag);
            }
        }
    }

    /**
     * 发送一个新的事件
     */
    public void post(Object o) {
        // With no subscribers the event is dropped; nothing is kept for later subscribers.
        if (hasObservers()) {
            mBus.onNext(o);
        }
    }

    private RxBus() {
    }

    private static void logError(Throwable throwable) throws Exception {
        Logger.printError(TAG + throwable.toString());
    }

    public void post(String eventKey, Object payload) {
        post(new RxEvent(eventKey, payload));
    }

    /**
     * @param eventKey  eventKey
     * @param event     事件
     * @param onNext    订阅
     * @param <T>       泛型
     */
    public <T> Disposable doSubscribe(String tag, String eventKey, Class<T> event, Consumer<T> onNext) {
        return doSubscribe(tag, eventKey, event, null, onNext, null);
    }

    /**
     * @param eventKey      eventKey
     * @param event         事件
     * @param transformer   ObservableTransformer
     * @param next          订阅
     * @param error         错误通知
     * @param <T>           泛型
     */
    @SuppressWarnings("unchecked")
    public <T> Disposable doSubscribe(String tag, String eventKey, Class<T> event,
                                      ObservableTransformer<T, T> transformer, Consumer<T> next, Consumer<Throwable> error) {

        // Only RxEvents whose key equals eventKey and whose payload is an instance of event pass;
        // a null payload never passes, so the cast cannot fail. An RxEvent with a null key throws
        // inside the filter and ends this subscription through the error consumer.
        Observable<T> source = toObservable(RxEvent.class)
                .filter(e -> matchesEvent(eventKey, event, e))
                .map(RxBus::extractPayload)
                .cast(event);
        if (error == null) {
            error = throwable -> logFilteredError(throwable);
        }
        Disposable disposable;
        if (transformer == null) {
            disposable = source.subscribe(next, error);
        } else {
            disposable = source.compose(transformer).subscribe(next, error);
        }
        addToGroup(tag, disposable);
        return disposable;
    }

    private static boolean matchesEvent(String eventKey, Class<?> event, RxEvent rxEvent) throws Exception {
        // Example: key "login" with payload "abc" matches ("login", String.class) but not
        // ("login", Integer.class).
        return rxEvent.key.equals(eventKey) && event.isInstance(rxEvent.payload);
    }

    private static void logFilteredError(Throwable throwable) throws Exception {
        Logger.printError(TAG + throwable.toString());
    }

    private static Object extractPayload(RxEvent rxEvent) throws Exception {
        return rxEvent.payload;
    }
}
