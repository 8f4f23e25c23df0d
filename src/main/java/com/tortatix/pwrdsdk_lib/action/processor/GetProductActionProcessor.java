/*
 * Answers a page request for store product details. The base class parses the action into a
 * JsProductIdList. This class checks the id list, asks the game platform for those products, and
 * passes in a callback object that turns the platform's answer into the page's JSON reply. The
 * reply is asynchronous: cb is answered only when the platform calls onQueryFail or
 * onQuerySuccess.
 */
package com.tortatix.pwrdsdk_lib.action.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKGamePlatform;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsActionBean;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsProduct;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsProductIdList;
import com.tortatix.pwrdsdk_lib.bean.js_bean.JsResultBean;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;

/**
 * 获取商品信息功能模块 js action 处理类
 */
public class GetProductActionProcessor extends BaseActionProcessor<JsProductIdList> {

    @Override
    protected Type getParamType() {
        return new TypeToken<JsActionBean<JsProductIdList>>(){}.getType();
    }

    @Override
    protected void handleParam(Context context, JsProductIdList param, ResultCallBack cb) {
        ArrayList<String> productIds = param.getProducts();
        // A null or empty id list is answered at once with -1, and the platform is never queried.
        if (productIds == null || productIds.size() == 0) {
            Logger.error("GetProductActionProcessor--handleGerProductAction products is empty!");
            cb.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }

        IPwrdSdkAPICallback.IPwrdGetProductsCallback productsCallback = new IPwrdSdkAPICallback.IPwrdGetProductsCallback() {
            @Override
            public void onQueryFail() {
                // The failure reply carries no product data, only code -1 and the message.
                cb.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onQuerySuccess(List<Product> products) {
                // Copies six fields from each Product, keeping the platform's order: id, price,
                // currency, symbol price, title and description. An empty products list gives an
                // empty list in the reply.
                List<JsProduct> jsProducts = new ArrayList<>();
                for (Product product : products) {
                    JsProduct jsProduct = new JsProduct();
                    jsProduct.setProductId(product.getProductId());
                    jsProduct.setPrice(product.getPrice());
                    jsProduct.setCurrency(product.getCurrency());
                    jsProduct.setSymbolPrice(product.getSymbolPrice());
                    jsProduct.setTitle(product.getTitle());
                    jsProduct.setDesc(product.getDesc());
                    jsProducts.add(jsProduct);
                }

                // Serialized here instead of through createJsResultJson, because that helper
                // always sets the data to an empty string and this reply must carry the product
                // list.
                String json = JsonUtils.toJson(new JsResultBean(0, "success", jsProducts));
                Logger.debug("GetProductActionProcessor--getProductList = " + json);
                cb.onResult(json);
            }
        };

        PwrdSDKGamePlatform.getInstance().getProductList(context, productIds, productsCallback);
    }

    @Override
    protected String getLogTag() {
        return "GetProductActionProcessor--";
    }

}
