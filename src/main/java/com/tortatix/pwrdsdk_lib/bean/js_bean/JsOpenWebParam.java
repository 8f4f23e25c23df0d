/*
 * Page request to open a web address; the int bar flag stays 0 when the page omits it.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 打开网页的参数
 */
public class JsOpenWebParam {
    private String url;
    /**
     * 1 显示导航栏
     */
    private int isNeedNavigationBar;

    public String getUrl() {
        return url;
    }

    public int getIsNeedNavigationBar() {
        return isNeedNavigationBar;
    }
}
