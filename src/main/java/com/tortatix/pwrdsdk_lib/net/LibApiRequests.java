/*
 * Static helpers that turn each backend call into a string parameter map, stamp it with common
 * fields and a signature, and send it through a LibApiService obtained from the shared
 * LibApiClient. Most methods follow the same path. They put call-specific keys, mapping null
 * arguments to "", and then call addCommonParams last so the signature covers every key. They then
 * compose a ProgressTransformer with a show-progress flag and subscribe the caller's observer.
 * fetchConfig and downloadImage return the stream instead of subscribing to it. fetchEventLog and
 * deleteTokenAsync set io and main-thread schedulers themselves instead of using the transformer.
 * translate and downloadImage skip the common parameters. Signing relies on the appId and game_key
 * config values and on a stored time offset.
 */
package com.tortatix.pwrdsdk_lib.net;

import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.net.observer.ApiObserver;
import sdk.base.lib.net.observer.TypedResponseObserver;
import sdk.base.lib.net.transformer.ProgressTransformer;
import sdk.base.lib.util.CipherHelper;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.app.Activity;
import android.content.Context;

import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
import com.tortatix.pwrdsdk_lib.aihelp.PayAssistPlatform;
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
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.bean.TranslateBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.observer.base.UIObserver;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The class has no fields and every method is static; each call builds its own fresh map, so
 * concurrent calls never share parameter state.
 */
public class LibApiRequests {

    /**
     * This call sends only the common parameters, with the progress flag false, and the request
     * starts when the caller's observer subscribes here.
     */
    public static void fetchKg(Context context, ApiObserver<KgBean> observer) {
        // Each call asks the shared client for a service; getInstance creates that client on first
        // use.
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // addCommonParams fills this same map and returns it. It must come after every
        // call-specific put, because the signature covers only the keys present at that moment.
        params = addCommonParams(context, params);
        service.getKg(params)
                .compose(new ProgressTransformer(context).transformer(false))
                .subscribe(observer);
    }

    /**
     * This method returns the composed stream without subscribing to it. The timestamp and
     * signature are fixed now, when the map is built, not when the caller later subscribes.
     */
    public static Observable<StandardBaseResult<GetConfigBean>> fetchConfig(Context context, boolean showProgress) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params = addCommonParams(context, params);
        return service.getConfig(params)
                .compose(new ProgressTransformer(context).transformer(showProgress));
    }

    /**
     * Only the common parameters go out, and progress is shown, unlike fetchKg and
     * fetchPrivacyState.
     */
    public static void fetchPhoneCountryCodes(Context context, ApiObserver<CountryCodeBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params = addCommonParams(context, params);
        service.getPhoneCountryCode(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void notifyPrivacyRead(Context context, int agree, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // agree is sent as decimal text, so 1 becomes "1", and it is part of the signed values.
        params.put("agree", String.valueOf(agree));
        params = addCommonParams(context, params);
        service.notifyPrivacyRead(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void fetchPrivacyState(Context context, ApiObserver<PrivacyStateBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params = addCommonParams(context, params);
        // Progress is not shown for this lookup.
        service.getPrivacyState(params)
                .compose(new ProgressTransformer(context).transformer(false))
                .subscribe(observer);
    }

    public static void requestSmsCode(Context context, String phoneNumber, String countryCode, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // A null phone number or country code goes out as an empty string, so both keys are always
        // present and signed.
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params = addCommonParams(context, params);
        service.getSmsCode(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * This call sends the same token and uid keys as newGuest but to the tokenLogin endpoint, and
     * the caller decides whether progress is shown.
     */
    public static void tokenLogin(Context context, String token, String uid, ApiObserver<LoginBean> observer, boolean showLoading) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));
        params = addCommonParams(context, params);
        service.tokenLogin(params)
                .compose(new ProgressTransformer(context).transformer(showLoading))
                .subscribe(observer);
    }

    public static void thirdLogin(Context context, int thirdType, ThirdInfo thirdInfo, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("thirdType", String.valueOf(thirdType));
        // thirdInfo must not be null, because its getters are called directly; null fields inside
        // it become empty strings.
        params.put("thirdId", nullToEmpty(thirdInfo.getThirdId()));
        params.put("thirdAuthToken", nullToEmpty(thirdInfo.getThirdAuthToken()));
        params.put("thirdUsername", nullToEmpty(thirdInfo.getThirdUsername()));
        params.put("thirdEmail", nullToEmpty(thirdInfo.getThirdEmail()));
        params.put("thirdAvatar", nullToEmpty(thirdInfo.getThirdAvatar()));
        // googleId is added only when thirdType is 5. Other types leave the key out entirely, so
        // it is also missing from the signature string.
        if (thirdType == 5) {
            params.put("googleId", nullToEmpty(thirdInfo.getGoogleId()));
        }
        params = addCommonParams(context, params);
        service.thirdLogin(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * This call sends the same third-party fields as thirdLogin, including the thirdType 5
     * googleId rule, plus the session token.
     */
    public static void fetchThirdUserInfo(Context context, int thirdType, String token, ThirdInfo thirdInfo, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("thirdType", String.valueOf(thirdType));
        params.put("token", nullToEmpty(token));
        params.put("thirdId", nullToEmpty(thirdInfo.getThirdId()));
        params.put("thirdAuthToken", nullToEmpty(thirdInfo.getThirdAuthToken()));
        params.put("thirdUsername", nullToEmpty(thirdInfo.getThirdUsername()));
        params.put("thirdEmail", nullToEmpty(thirdInfo.getThirdEmail()));
        params.put("thirdAvatar", nullToEmpty(thirdInfo.getThirdAvatar()));
        // As in thirdLogin, googleId is sent only for type 5.
        if (thirdType == 5) {
            params.put("googleId", nullToEmpty(thirdInfo.getGoogleId()));
        }
        params = addCommonParams(context, params);
        service.thirdGetUserInfo(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void newGuest(Context context, String inputToken, String inputUid, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // Caller-supplied token and uid may be null and then go out as empty strings.
        params.put("token", nullToEmpty(inputToken));
        params.put("uid", nullToEmpty(inputUid));
        params = addCommonParams(context, params);
        service.newGuest(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * There are no call-specific keys, so the request carries only appId, timestamp and sign; the
     * caller chooses whether progress is shown.
     */
    public static void guestLogin(Context context, ApiObserver<LoginBean> observer, boolean showProgress) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params = addCommonParams(context, params);
        service.guestLogin(params)
                .compose(new ProgressTransformer(context).transformer(showProgress))
                .subscribe(observer);
    }

    /**
     * This call uses the same phone keys as requestSmsCode plus smsCode, each mapped from null to
     * "".
     */
    public static void phoneLogin(Context context, String phoneNumber, String countryCode, String smsCode, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params.put("smsCode", nullToEmpty(smsCode));
        params = addCommonParams(context, params);
        service.phoneLogin(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void bindPhone(Context context, String guestUid, String token, String phoneNumber, String countryCode, String smsCode, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // The guest uid goes out under the plain "uid" key here, whereas bindThird uses
        // "uidGuest".
        params.put("uid", nullToEmpty(guestUid));
        params.put("token", nullToEmpty(token));
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params.put("smsCode", nullToEmpty(smsCode));
        params = addCommonParams(context, params);
        service.phoneBind(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void bindThird(Context context, String guestToken, String guestUid, int thirdType, ThirdInfo thirdInfo, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // Guest credentials use the keys tokenGuest and uidGuest here, not token and uid as in
        // bindPhone.
        params.put("tokenGuest", nullToEmpty(guestToken));
        params.put("uidGuest", nullToEmpty(guestUid));
        params.put("thirdType", String.valueOf(thirdType));
        params.put("thirdId", nullToEmpty(thirdInfo.getThirdId()));
        params.put("thirdAuthToken", nullToEmpty(thirdInfo.getThirdAuthToken()));
        params.put("thirdUsername", nullToEmpty(thirdInfo.getThirdUsername()));
        params.put("thirdEmail", nullToEmpty(thirdInfo.getThirdEmail()));
        params.put("thirdAvatar", nullToEmpty(thirdInfo.getThirdAvatar()));
        // As in thirdLogin, googleId is attached only for thirdType 5.
        if (thirdType == 5) {
            params.put("googleId", nullToEmpty(thirdInfo.getGoogleId()));
        }
        params = addCommonParams(context, params);
        service.bindThird(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }


    /**
     * Only uid and the common parameters are sent; no token goes with this request.
     */
    public static void recoverUser(Context context, String uid, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params = addCommonParams(context, params);
        service.recoverUser(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * uid and token go to deleteWithoutRecover; unlike deleteUser, no ndid is sent.
     */
    public static void deleteWithoutRecover(Context context, String uid, String token, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params = addCommonParams(context, params);
        service.deleteWithoutRecover(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);

    }

    public static void registerPush(Context context, String pushToken, String uid, String currentRoleId, String currentServerId,
                                    int isInactive, boolean showProgress, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("pushToken", nullToEmpty(pushToken));
        params.put("uid", nullToEmpty(uid));
        // The role and server IDs go out as gameRoleId and gameServerId, the same keys the order
        // calls use.
        params.put("gameRoleId", nullToEmpty(currentRoleId));
        params.put("gameServerId", nullToEmpty(currentServerId));
        // isInactive is sent under openPush as decimal text, so 0 becomes "0". String.valueOf
        // never returns null here, so nullToEmpty leaves the value unchanged.
        params.put("openPush", nullToEmpty(String.valueOf(isInactive)));
        params = addCommonParams(context, params);
        service.registerPwrdPush(params)
                .compose(new ProgressTransformer(context).transformer(showProgress))
                .subscribe(observer);
    }

    public static void fetchDevices(Context context, String uid, String token, ApiObserver<DeviceList> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // uid and token identify the account whose DeviceList is returned.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params = addCommonParams(context, params);
        service.getDevices(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void deleteDevice(Context context, String token, String ndid, String uid, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        // The device identifier goes out under "ndid", the same key that deleteUser and
        // fetchTokenList use.
        params.put("ndid", nullToEmpty(ndid));
        params.put("uid", nullToEmpty(uid));
        params = addCommonParams(context, params);
        service.deleteDevice(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void deleteUser(Context context, String uid, String token, String pushToken, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        // The pushToken argument is sent under the key "ndid", not under "pushToken" as in
        // registerPush.
        params.put("ndid", nullToEmpty(pushToken));
        params = addCommonParams(context, params);
        service.deleteUser(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);

    }

    public static void fetchEventLog(Context context, String uid, String token, String facebookAppId, ApiObserver<EventLogGetBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        // facebookAppId is sent under the key "eventsLogged".
        params.put("eventsLogged", nullToEmpty(facebookAppId));
        params = addCommonParams(context, params);
        service.eventLogGet(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * inheritCode goes out as "inheritCode". The observer is a UIObserver rather than an
     * ApiObserver.
     */
    public static void createInheritCode(Context context, String loginUid, String loginToken, String inheritCode, UIObserver<InheritCode> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        // The initial capacity of 6 fits the six keys this map ends with: uid, token, inheritCode,
        // appId, timestamp and sign.
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", nullToEmpty(loginUid));
        params.put("token", nullToEmpty(loginToken));
        params.put("inheritCode", nullToEmpty(inheritCode));
        params = addCommonParams(context, params);
        service.inheritCodeCreate(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void inheritCodeLogin(Context context, String loginUid, String inheritCode, ApiObserver<LoginBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        // A capacity of 2 is only a hint; the map ends with five keys and grows as needed.
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", nullToEmpty(loginUid));
        params.put("inheritCode", nullToEmpty(inheritCode));
        params = addCommonParams(context, params);
        service.inheritCodeLogin(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    public static void fetchTokenList(Context context, String udid, ApiObserver<TokenList> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>(1);
        // udid is stored as given, without nullToEmpty. If it is null, sign() still counts it as
        // an empty value.
        params.put("ndid", udid);
        params = addCommonParams(context, params);
        service.getTokenList(params)
                .compose(new ProgressTransformer(context).transformer(false))
                .subscribe(observer);
    }

    /**
     * This call uses the same endpoint and keys as deleteTokenAsync but shows progress through
     * ProgressTransformer.
     */
    public static void deleteToken(Context context, String currentDeviceLoginToken, String uid, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(currentDeviceLoginToken));
        params.put("uid", nullToEmpty(uid));
        params = addCommonParams(context, params);
        service.tokenDelete(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * This call uses the same endpoint and parameters as deleteToken but skips
     * ProgressTransformer. It runs on the io scheduler, delivers to the main thread and shows no
     * progress.
     */
    public static void deleteTokenAsync(Context context, String currentDeviceLoginToken, String uid, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(currentDeviceLoginToken));
        params.put("uid", nullToEmpty(uid));
        params = addCommonParams(context, params);
        service.tokenDelete(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // ------------------------------------------ Payment ------------------------------------------
    public static void createOrder(Context context, String guestUid, String cpBillNo, String roleId, String serverId, String gameCallbackUrl, String orderAmount, String currencyType, String orderName, String orderDesc, String token, String customParams, ApiObserver<CreateOrderBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // The context must be an Activity, because it is cast here; any other Context throws
        // ClassCastException before a request is built. The device info is serialized to JSON and
        // sent as deviceInfo.
        String deviceInfoStr = PayAssistPlatform.getDeviceInfo((Activity) context).toJson();
        params.put("deviceInfo", nullToEmpty(deviceInfoStr));
        params.put("uid", nullToEmpty(guestUid));
        // Caller names map to different server keys: cpBillNo becomes gameOrderId, orderName
        // becomes productId, orderDesc becomes productName and customParams becomes gameExtraInfo.
        params.put("gameOrderId", nullToEmpty(cpBillNo));
        params.put("gameRoleId", nullToEmpty(roleId));
        params.put("gameServerId", nullToEmpty(serverId));
        params.put("gamePaySuccessUrl", nullToEmpty(gameCallbackUrl));
        params.put("orderAmount", nullToEmpty(orderAmount));
        params.put("orderCurrency", nullToEmpty(currencyType));
        params.put("productId", nullToEmpty(orderName));
        params.put("productName", nullToEmpty(orderDesc));
        // Quantity is always "1". The amount is sent as the string the caller passed in orderAmount,
        // unchanged.
        params.put("productQuantity", "1");
        params.put("token", nullToEmpty(token));
        params.put("gameExtraInfo", nullToEmpty(customParams));
        params = addCommonParams(context, params);
        service.createOrder(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * This call builds the same thirteen keys as createOrder before the common parameters but
     * posts them to oneStoreCreateOrder; the capacity of 13 matches those keys.
     */
    public static void oneStoreCreateOrder(Context context, String guestUid, String cpBillNo, String roleId, String serverId,
                                           String gameCallbackUrl, String orderAmount, String currencyType, String orderName,
                                           String orderDesc, String token, String customParams, ApiObserver<CreateOrderBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>(13);
        // Like createOrder, this call needs an Activity context for the device-info lookup.
        String deviceInfoStr = PayAssistPlatform.getDeviceInfo((Activity) context).toJson();
        params.put("deviceInfo", nullToEmpty(deviceInfoStr));
        params.put("uid", nullToEmpty(guestUid));
        params.put("gameOrderId", nullToEmpty(cpBillNo));
        params.put("gameRoleId", nullToEmpty(roleId));
        params.put("gameServerId", nullToEmpty(serverId));
        params.put("gamePaySuccessUrl", nullToEmpty(gameCallbackUrl));
        params.put("orderAmount", nullToEmpty(orderAmount));
        params.put("orderCurrency", nullToEmpty(currencyType));
        params.put("productId", nullToEmpty(orderName));
        params.put("productName", nullToEmpty(orderDesc));
        params.put("productQuantity", "1");
        params.put("token", nullToEmpty(token));
        params.put("gameExtraInfo", nullToEmpty(customParams));
        params = addCommonParams(context, params);
        service.oneStoreCreateOrder(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * This call uses the same parameter set as createOrder and oneStoreCreateOrder, sent to
     * huaweiCreateOrder, and has the same Activity requirement.
     */
    public static void createHuaweiOrder(Context context, String guestUid, String cpBillNo, String roleId, String serverId,
                                         String gameCallbackUrl, String orderAmount, String currencyType, String orderName,
                                         String orderDesc, String token, String customParams, ApiObserver<CreateOrderBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>(13);
        String deviceInfoStr = PayAssistPlatform.getDeviceInfo((Activity) context).toJson();
        params.put("deviceInfo", nullToEmpty(deviceInfoStr));
        params.put("uid", nullToEmpty(guestUid));
        params.put("gameOrderId", nullToEmpty(cpBillNo));
        params.put("gameRoleId", nullToEmpty(roleId));
        params.put("gameServerId", nullToEmpty(serverId));
        params.put("gamePaySuccessUrl", nullToEmpty(gameCallbackUrl));
        params.put("orderAmount", nullToEmpty(orderAmount));
        params.put("orderCurrency", nullToEmpty(currencyType));
        params.put("productId", nullToEmpty(orderName));
        params.put("productName", nullToEmpty(orderDesc));
        params.put("productQuantity", "1");
        params.put("token", nullToEmpty(token));
        params.put("gameExtraInfo", nullToEmpty(customParams));
        params = addCommonParams(context, params);
        service.huaweiCreateOrder(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    /**
     * The progress flag is false. receiptSignature is sent as the receipt signature and receipt
     * as the receipt itself.
     */
    public static void confirmOrder(Context context, long payType, String guestUid, String cpBillNo, String roleId, String serverId, String platformOrderNo, String token, String receiptSignature, String receipt, ApiObserver<ConfirmOrderBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        // The capacity of 9 matches the nine call keys; the three common keys then make the map
        // grow.
        Map<String, String> params = new HashMap<>(9);
        // The long payType becomes the "payType" string, e.g. 3 becomes "3"; String.valueOf never
        // returns null here.
        String paymentName = String.valueOf(payType);
        params.put("payType", nullToEmpty(paymentName));
        params.put("uid", nullToEmpty(guestUid));
        params.put("gameOrderId", nullToEmpty(cpBillNo));
        params.put("gameRoleId", nullToEmpty(roleId));
        params.put("gameServerId", nullToEmpty(serverId));
        // The platform order number goes out as gatewayOrderId, beside the game's own order id in
        // gameOrderId.
        params.put("gatewayOrderId", nullToEmpty(platformOrderNo));
        params.put("token", nullToEmpty(token));
        params.put("receiptSignatureAndroid", nullToEmpty(receiptSignature));
        params.put("receiptAndroid", nullToEmpty(receipt));
        params = addCommonParams(context, params);
        service.confirmOrder(params)
                .compose(new ProgressTransformer(context).transformer(false))
                .subscribe(observer);
    }

    public static void submitHuaweiOrder(Context context, String cpBillNo, String orderJson, String signature,
                                         boolean isAutoOrder, ApiObserver<Object> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>(13);
        // The context must again be an Activity for the device-info lookup.
        String deviceInfoStr = PayAssistPlatform.getDeviceInfo((Activity) context).toJson();
        params.put("deviceInfo", nullToEmpty(deviceInfoStr));
        // The caller's cpBillNo goes out as "orderId" here, not "gameOrderId" as in the
        // create-order calls. orderJson and signature become inAppPurchaseData and
        // inAppDataSignature.
        params.put("orderId", nullToEmpty(cpBillNo));
        params.put("inAppPurchaseData", nullToEmpty(orderJson));
        params.put("inAppDataSignature", nullToEmpty(signature));
        params = addCommonParams(context, params);
        service.huaweiSubmitOrder(params)
                .compose(new ProgressTransformer(context).transformer(isAutoOrder))
                .subscribe(observer);
    }

    public static void fetchActivityList(Context context, String guestUid, String token, String currentServerId,
                                         String currentRoleId, String currentRoleLevel, String currentRoleVipLevel,
                                         String offlineTime, Map<String, String> json, ApiObserver<ActivityListBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(guestUid));
        params.put("token", nullToEmpty(token));
        params.put("gameServerId", nullToEmpty(currentServerId));
        params.put("gameRoleId", nullToEmpty(currentRoleId));
        params.put("gameRoleLevel", nullToEmpty(currentRoleLevel));
        params.put("gameRoleVipLevel", nullToEmpty(currentRoleVipLevel));
        // offlineTime is sent under the key offlineDuration.
        params.put("offlineDuration", nullToEmpty(offlineTime));
        // A null json map leaves extraJSONInfo out entirely. A non-null map, even an empty one, is
        // serialized by JsonUtils and included in the signature.
        if (json != null) {
            params.put("extraJSONInfo", nullToEmpty(JsonUtils.toJson(json)));
        }
        params = addCommonParams(context, params);
        service.getActivityList(params)
                .compose(new ProgressTransformer(context).transformer(true))
                .subscribe(observer);
    }

    // ------------------------------------------ Service ------------------------------------------
    public static void fetchIpLocation(Context context, ApiObserver<IpLocationResult> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>(1);
        // Only the common parameters are sent, and no progress is shown.
        params = addCommonParams(context, params);
        service.getIpLocationData(params)
                .compose(new ProgressTransformer(context).transformer(false))
                .subscribe(observer);
    }

    /**
     * This call skips addCommonParams: it adds no appId, timestamp or sign. The request goes to
     * the absolute Google Translate v2 URL (or the one set by DomainUtils.setTranslateUrl), with
     * the translate key as the API key.
     */
    public static void translate(Context context, String queryText, TypedResponseObserver<TranslateBean> observer) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        Map<String, String> params = new HashMap<>(1);
        // queryText is put as given, without nullToEmpty; "format" is fixed to "text".
        params.put("q", queryText);
        params.put("format", "text");
        String localLanguage = LanguageUtil.localeToLanguageTag(LanguageUtil.getSystemLocale());
        // The target is the system locale's tag if that tag is a key in the session's translate
        // languages, otherwise "en". A tag found in that map is used as is, and a missing one
        // falls back to Locale.ENGLISH's "en".
        String targetLanguage = SdkSessionState.getInstance().getTranslateLanguages().containsKey(localLanguage)
                ? localLanguage : Locale.ENGLISH.getLanguage();
        Logger.debug("---ApiServiceManager---" + String.format("localLanguage: %s, targetLanguage: %s", localLanguage, targetLanguage));
        params.put("target", targetLanguage);
        // The API key comes from the session state on every call, so it must be set before
        // translating.
        params.put("key", SdkSessionState.getInstance().getTranslateKey());
        service.translateByGoogle(params, DomainUtils.getTranslateUrl("https://translation.googleapis.com/language/translate/v2"))
                .compose(new ProgressTransformer(context).transformer(false))
                .subscribe(observer);
    }

    public static Observable<ResponseBody> downloadImage(Context context, String url) {
        LibApiService service = LibApiClient.getInstance().createService(LibApiService.class);
        // The url is handed straight to the service with no common fields or signature. The
        // composed stream, with progress shown, is returned for the caller to subscribe to.
        return service.downloadImageByLink(url)
                .compose(new ProgressTransformer(context).transformer(true));
    }

    /**
     * This method mutates and returns the same map, so the callers' reassignment keeps the same
     * object.
     */
    private static Map<String, String> addCommonParams(Context context, Map<String, String> params) {
        // appId is read from config on each call. A null value is stored as null, and sign()
        // treats it as empty.
        String appId = ConfigUtils.getValue(context, "appId");
        params.put("appId", appId);
        // seconds, shifted by the stored time difference
        long timestamp = System.currentTimeMillis() / 1000L + SpHelper.getLong("preference_param_time_d_value");
        // For example, 5999 ms with a stored offset of 3 gives 5 + 3, which is sent as "8"; the
        // integer division drops the milliseconds.
        params.put("timestamp", timestamp + "");
        // sign() runs before the "sign" key exists, so the hash covers appId, timestamp and every
        // call key, but never the sign value itself.
        params.put("sign", sign(context, params));
        return params;
    }

    // Hash of all values ordered by key, followed by the game key
    private static String sign(Context context, Map<String, String> map) {
        // The entries are copied into a list so they can be sorted, since HashMap iteration order
        // is unspecified.
        List<Map.Entry<String, String>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo orders by UTF-16 code unit, so uppercase sorts before
                // lowercase; "gameOrderId" comes before "gamePaySuccessUrl" because 'O' is less
                // than 'P'.
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder sb = new StringBuilder();
        // Only values are joined, with no keys or separators. For appId "A", timestamp "8" and uid
        // "u", the string is "A8u" before the game key.
        for (Map.Entry<String, String> entry : list) {
            String value = entry.getValue();
            // A null value adds nothing, so null and "" produce the same signature.
            sb.append(value == null ? "" : value);
        }
        // The game key always comes last. If the config returns null, StringBuilder appends the
        // text "null".
        sb.append(ConfigUtils.getValue(context, "game_key"));
        // The digest of the joined string becomes the value of the "sign" parameter.
        return CipherHelper.digest(sb.toString());
    }

    private static String nullToEmpty(String s) {
        // Every call-specific value passes through here, so absent arguments become "" and the key
        // still appears in the request and the signature.
        return s == null ? "" : s;
    }
}
