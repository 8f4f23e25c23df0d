package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 返回给活动页面 js 的结果，与活动 SDK 自己回复页面的格式相同：code、message、result
 */
public class JsResultBean<T> {
    /**
     * 0 成功，-1 失败，-2 取消
     */
    private int code;
    private String message;
    private T result;

    public JsResultBean(int code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }
}
