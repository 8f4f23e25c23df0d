// Stand-in for the Yandex Login SDK 2.x (com.yandex.authsdk.YandexAuthToken): an OAuth token and its lifetime
// in seconds.
package com.yandex.authsdk;

public class YandexAuthToken {
    private final String value;
    private final long expiresIn;

    public YandexAuthToken(String value, long expiresIn) {
        this.value = value;
        this.expiresIn = expiresIn;
    }

    public String getValue() {
        return value;
    }

    public long expiresIn() {
        return expiresIn;
    }
}
