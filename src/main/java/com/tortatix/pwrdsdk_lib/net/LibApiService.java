/*
 * Declares the SDK server calls for Retrofit, which builds the implementation: each method's
 * annotations set the HTTP verb, the path, the form body and a routing header, and the return type
 * sets how the answer is parsed. Each call returns an RxJava Observable that starts the request
 * only when subscribed, emits the parsed body once and completes, so subscribing twice sends two
 * requests. Nothing here caches or retries.
 */
package com.tortatix.pwrdsdk_lib.net;

import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
import com.tortatix.pwrdsdk_lib.bean.ActivityListBean;
import com.tortatix.pwrdsdk_lib.bean.ConfirmOrderBean;
import com.tortatix.pwrdsdk_lib.bean.CountryCodeBean;
import com.tortatix.pwrdsdk_lib.bean.CreateOrderBean;
import com.tortatix.pwrdsdk_lib.bean.DeviceList;
import com.tortatix.pwrdsdk_lib.bean.EventLogGetBean;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.bean.InheritCode;
import com.tortatix.pwrdsdk_lib.bean.IpLocationResult;
import com.tortatix.pwrdsdk_lib.bean.KgBean;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.bean.TranslateBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The SDK server's API as LibApiRequests calls it. Every SDK call is a form POST to
 * sdk/<name> with the signed params; the tag_group header sends it to the current user domain
 * (BaseUrlInterceptor), and the answer is the StandardBaseResult envelope.
 */
public interface LibApiService {

    /**
     * FieldMap turns each map entry into one URL-encoded form field; Retrofit throws
     * IllegalArgumentException for a null map, key or value, so a caller must put empty strings
     * rather than nulls.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getKg")
    Observable<StandardBaseResult<KgBean>> getKg(@FieldMap Map<String, String> params);

    /**
     * FormUrlEncoded must stay with FieldMap, because without it Retrofit refuses the method when
     * it first builds the call; each sdk call repeats all four annotations, and a new one needs
     * the same set.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getConfig")
    Observable<StandardBaseResult<GetConfigBean>> getConfig(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getPhoneCountryCode")
    Observable<StandardBaseResult<CountryCodeBean>> getPhoneCountryCode(@FieldMap Map<String, String> params);

    /**
     * Object as the data type leaves the payload untyped, so this call and the others typed Object
     * give callers nothing beyond the envelope to act on.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/notifyPrivacyRead")
    Observable<StandardBaseResult<Object>> notifyPrivacyRead(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getPrivacyState")
    Observable<StandardBaseResult<PrivacyStateBean>> getPrivacyState(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getSmsCode")
    Observable<StandardBaseResult<Object>> getSmsCode(@FieldMap Map<String, String> params);

    /**
     * A network failure or a non-2xx HTTP status reaches the subscriber as onError, an IOException
     * or an HttpException from the RxJava call adapter, and never as an envelope; only a 2xx
     * answer is parsed into StandardBaseResult.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/tokenLogin")
    Observable<StandardBaseResult<LoginBean>> tokenLogin(@FieldMap Map<String, String> params);

    /**
     * Ten calls, from token and third-party login to guest, phone, binding, recoverUser and
     * inheritCodeLogin, answer with the same LoginBean type, so their results can go through one
     * handler.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/thirdLogin")
    Observable<StandardBaseResult<LoginBean>> thirdLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/thirdGetUserInfo")
    Observable<StandardBaseResult<LoginBean>> thirdGetUserInfo(@FieldMap Map<String, String> params);

    /**
     * newGuest and guestLogin are separate paths with the same params type and answer; which one
     * applies is the caller's choice, not decided here.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/newGuest")
    Observable<StandardBaseResult<LoginBean>> newGuest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/guestLogin")
    Observable<StandardBaseResult<LoginBean>> guestLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/phoneLogin")
    Observable<StandardBaseResult<LoginBean>> phoneLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/phoneBind")
    Observable<StandardBaseResult<LoginBean>> phoneBind(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/bindThird")
    Observable<StandardBaseResult<LoginBean>> bindThird(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/recoverUser")
    Observable<StandardBaseResult<LoginBean>> recoverUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/deleteWithoutRecover")
    Observable<StandardBaseResult<Object>> deleteWithoutRecover(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/registerPwrdPush")
    Observable<StandardBaseResult<Object>> registerPwrdPush(@FieldMap Map<String, String> params);

    /**
     * getDevices and getTokenList answer with their own list beans, while deleteDevice and
     * tokenDelete answer with the envelope only, so the new list is not part of their answer.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getDevices")
    Observable<StandardBaseResult<DeviceList>> getDevices(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/deleteDevice")
    Observable<StandardBaseResult<Object>> deleteDevice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/deleteUser")
    Observable<StandardBaseResult<Object>> deleteUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/eventLogGet")
    Observable<StandardBaseResult<EventLogGetBean>> eventLogGet(@FieldMap Map<String, String> params);

    /**
     * inheritCodeCreate answers with an InheritCode bean, while inheritCodeLogin answers like the
     * other logins.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/inheritCodeCreate")
    Observable<StandardBaseResult<InheritCode>> inheritCodeCreate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/inheritCodeLogin")
    Observable<StandardBaseResult<LoginBean>> inheritCodeLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getTokenList")
    Observable<StandardBaseResult<TokenList>> getTokenList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/tokenDelete")
    Observable<StandardBaseResult<Object>> tokenDelete(@FieldMap Map<String, String> params);

    /**
     * Three create-order calls differ only in their path and share CreateOrderBean as the answer,
     * so the handling after them can be the same.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/createOrder")
    Observable<StandardBaseResult<CreateOrderBean>> createOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/oneStoreCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> oneStoreCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/huaweiCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> huaweiCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/confirmOrder")
    Observable<StandardBaseResult<ConfirmOrderBean>> confirmOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/huaweiSubmitOrder")
    Observable<StandardBaseResult<Object>> huaweiSubmitOrder(@FieldMap Map<String, String> params);

    /**
     * Even lookups such as this go as POST with a form body, and OkHttp's cache, when one is set,
     * stores only GET answers, so each call reaches the server.
     */
    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getActivityList")
    Observable<StandardBaseResult<ActivityListBean>> getActivityList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @Headers("tag_group: user")
    @POST("sdk/getIpLocationData")
    Observable<StandardBaseResult<IpLocationResult>> getIpLocationData(@FieldMap Map<String, String> params);

    /**
     * Google Translate v2 at the given address (no tag: the address is used as it is); the answer
     * is Google's own JSON, not the envelope.
     */
    @FormUrlEncoded
    @POST
    Observable<TranslateBean> translateByGoogle(@FieldMap Map<String, String> params, @Url String url);

    /**
     * The bytes at a page's image address, streamed.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadImageByLink(@Url String url);
}
