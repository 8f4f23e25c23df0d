package com.tortatix.pwrdsdk_base.net.exception;

import java.io.IOException;

/**
 * A request was stopped before it went out because the device has no network. It is an
 * IOException so OkHttp reports it as a call failure; TimingEventListener leaves it out of the
 * network error reports.
 */
public class NetworkDisconnectedException extends IOException {

    public NetworkDisconnectedException(String message) {
        super(message);
    }
}
