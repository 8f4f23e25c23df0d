// Stand-in for the Yandex Login SDK 2.x (com.yandex.authsdk.YandexAuthException): an error in the login answer.
package com.yandex.authsdk;

public class YandexAuthException extends Exception {
    public YandexAuthException(String error) {
        super(error);
    }
}
