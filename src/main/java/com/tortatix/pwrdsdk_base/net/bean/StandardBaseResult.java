package com.tortatix.pwrdsdk_base.net.bean;

/**
 * The SDK server's reply envelope: code 0 is success and result holds the data; otherwise message
 * is the server's text and messageType says how to show it ("ALERT" or "TOAST").
 */
public class StandardBaseResult<T> {

    private int code;
    private String message;
    private String messageType;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "StandardBaseResult{code=" + code + ", message='" + message + "', messageType='" + messageType
                + "', result=" + result + "}";
    }
}
