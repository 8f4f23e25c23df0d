package com.tortatix.gateway.gwsdk_library.bean;

/**
 * The gateway's reply: {"code":..,"message":..,"result":..}. Codes 0 and 1 mean success.
 */
public class BaseResult<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
