/*
 * Retrofit endpoints, all form-encoded POSTs whose fields come from the params map, for creating
 * an order and for submitting a receipt to the server, one pair for Google Play and one for
 * OneStore.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.gateway.gwsdk_library.bean.BaseResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PaymentApi {

    /**
     * Paths are relative, so they resolve against the base URL of the Retrofit instance that
     * creates this service.
     */
    @POST("googlepay/createOrder")
    @FormUrlEncoded
    Observable<BaseResult<String>> createGooglePayOrder(@FieldMap Map<String, String> params);

    @POST("onestore/createOrder")
    @FormUrlEncoded
    Observable<BaseResult<String>> createOneStoreOrder(@FieldMap Map<String, String> params);

    @POST("googlepay/submitReceipt")
    @FormUrlEncoded
    Observable<BaseResult<Object>> submitGooglePayReceipt(@FieldMap Map<String, String> params);

    @POST("onestore/submitReceipt")
    @FormUrlEncoded
    Observable<BaseResult<Object>> submitOneStoreReceipt(@FieldMap Map<String, String> params);
}
