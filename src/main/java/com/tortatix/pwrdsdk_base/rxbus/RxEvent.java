/*
 * Pairs a string key with a payload for keyed RxBus posts and subscriptions.
 */
package com.tortatix.pwrdsdk_base.rxbus;

/**
 * RxEvent
 */
public class RxEvent {
    public String key;
    public Object payload;

    public RxEvent(String key, Object payload) {
        this.key = key;
        this.payload = payload;
    }
}
