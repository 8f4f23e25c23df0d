/*
 * The product ids a page asks about; null, not empty, when the page sends no list.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

import java.util.ArrayList;

/**
 * 查询商品的参数
 */
public class JsProductIdList {
    private ArrayList<String> products;

    public ArrayList<String> getProducts() {
        return products;
    }
}
