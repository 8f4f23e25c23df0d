package com.tortatix.jsbridge;

/**
 * The answer channel back to the page's script for one bridge message. The bridges answer through
 * respond, the image handler through call; both send the same text.
 */
public interface JsCallback {

    void respond(String result);

    default void call(String result) {
        respond(result);
    }
}
