package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 活动页面 js 传入的 action，参数在 data 中
 */
public class JsActionBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}
