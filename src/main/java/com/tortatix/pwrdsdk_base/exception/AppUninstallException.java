package com.tortatix.pwrdsdk_base.exception;

/**
 * The app a login or share needs (e.g. WeChat) is not installed. Callers test for it with
 * instanceof to show their not-installed hint.
 */
public class AppUninstallException extends Exception {

    public AppUninstallException(String message) {
        super(message);
    }
}
