package com.tortatix.activity.callback;

/**
 * The host's answer to a page action, a JSON text that is relayed to the page unchanged.
 */
public interface ResultCallBack {

    void onResult(String result);
}
