/*
 * Runs an in-app purchase for the game and passes each outcome to the pay callback stored in
 * SdkSessionState. pay() first asks the payment service to consume any earlier purchase of the
 * product. On code 0 it queries the product, creates a server order for it, and starts the store
 * purchase with a PayCallback, which reports back through notifyPaySuccess, notifyPayFail or
 * notifyPayCancel. The static payInProgress flag is set when pay() accepts a call and cleared by
 * each notify method, so only one purchase runs at a time. Every step gets its payment service
 * from createPayService, and init, loginSuccess, queryProducts and activityResult forward straight
 * to it.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.net.callback.ApiCallback;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;
import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.gateway.gwsdk_library.bean.param.InitParam;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.pay.GatewayPayType;
import com.tortatix.pwrdsdk_lib.bean.ConfirmOrderBean;
import com.tortatix.pwrdsdk_lib.bean.CreateOrderBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.gateway.GatewayApi;
import com.tortatix.pwrdsdk_lib.gateway.GatewayError;
import com.tortatix.pwrdsdk_lib.gateway.impl.GatewayApiImpl;
import com.tortatix.pwrdsdk_lib.huawei.pay.HuaweiPayManager;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.net.observer.base.UIObserver;
import com.tortatix.pwrdsdk_lib.utils.AlertDialogUtil;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PayAssistPlatform {
    /**
     * Set by pay() once a purchase is accepted and cleared only by the three notify methods; while
     * it is set, later pay() calls return without doing anything.
     */
    private static boolean payInProgress;

    // Huawei IAP is used only when the pay type selects it and the HMS IAP library is present
    private static GatewayApi createPayService() {
        if (GatewayPayType.isHuaweiPayType(AppContextProvider.getContext())) {
            try {
                Class.forName("com.huawei.hms.iap.Iap");
                return HuaweiPayManager.getInstance();
            } catch (ClassNotFoundException e) {
                // A missing HMS IAP class is not reported to the caller: the trace is printed and
                // control falls through to the default implementation.
                e.printStackTrace();
            }
        }

        // Outside the Huawei case each call builds a fresh GatewayApiImpl, so every method below
        // works on its own instance.
        return new GatewayApiImpl();
    }

    /**
     * The flag is cleared before the game is called, so the game may start a new pay() from inside
     * onPayCancel. With no stored callback, only the flag is cleared.
     */
    static void notifyPayCancel() {
        payInProgress = false;
        if (SdkSessionState.getInstance().getPayCallback() != null) {
            SdkSessionState.getInstance().getPayCallback().onPayCancel();
        }
    }

    /**
     * Same order as notifyPayCancel: the flag is cleared first, then onPaySuccess runs if a
     * callback is stored.
     */
    static void notifyPaySuccess() {
        payInProgress = false;
        if (SdkSessionState.getInstance().getPayCallback() != null) {
            SdkSessionState.getInstance().getPayCallback().onPaySuccess();
        }
    }

    /**
     * Creates the server-side order for the queried product and, once the server returns a gateway
     * order id, starts the store purchase through startGooglePay. isGameObserver picks the
     * observer variant; both variants have the same handlers, so the choice changes only the
     * observer base class. context must be an Activity, because the success handler casts it.
     */
    private static void createOrder(final Context context, final String gameOrderId, final String roleId, final String serverId, final String callbackUrl,
                                    final Product product, final String extraInfo, boolean isGameObserver) {
        ApiCallback impl;
        if (isGameObserver) {
            impl = new GameObserver<CreateOrderBean>(context) {
                @Override
                protected void onSuccess(CreateOrderBean bean) {
                    // The gateway order id from the server response goes to the store purchase
                    // together with the game's own order id, which PayCallback later uses to
                    // confirm the order.
                    startGooglePay((Activity) context, product.getProductId(), bean.getGatewayOrderId(),
                            gameOrderId, roleId, serverId);
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    handlePayError(context, code, errorMsg);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }
            };
        } else {
            impl = new UIObserver<CreateOrderBean>(context) {
                @Override
                protected void onSuccess(CreateOrderBean bean) {
                    startGooglePay((Activity) context, product.getProductId(), bean.getGatewayOrderId(),
                            gameOrderId, roleId, serverId);
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    handlePayError(context, code, errorMsg);
                }

                @Override
                protected String setTag() {
                    return context.toString();
                }
            };
        }

        // The user is read again here rather than captured in pay(); a user who logged out while
        // the product query ran ends the purchase as failed.
        UserInfo info = SdkSessionState.getInstance().getUserInfo();
        if (info == null) {
            // This goes through notifyPayFail directly, so unlike a -1 from the order request it
            // shows no toast.
            notifyPayFail(-1, "user is not logged in");
            return;
        }

        // The type-3 check runs first and wins over whatever readGatewayPayType returns. Otherwise
        // 0 uses createOrder and 1 uses oneStoreCreateOrder.
        if (GatewayPayType.isHuaweiPayType(context)) {
            // All branches send the same order fields; only the request endpoint differs.
            LibApiRequests.createHuaweiOrder(context, info.getUid(), gameOrderId, roleId, serverId, callbackUrl,
                    product.getPrice(), product.getCurrency(), product.getProductId(),
                    product.getTitle(), info.getToken(), extraInfo, impl);
        } else if (GatewayPayType.readGatewayPayType(context) == 0) {
            LibApiRequests.createOrder(context, info.getUid(), gameOrderId, roleId, serverId, callbackUrl,
                    product.getPrice(), product.getCurrency(), product.getProductId(),
                    product.getTitle(), info.getToken(), extraInfo, impl);
        } else if (GatewayPayType.readGatewayPayType(context) == 1) {
            LibApiRequests.oneStoreCreateOrder(context, info.getUid(), gameOrderId, roleId, serverId, callbackUrl,
                    product.getPrice(), product.getCurrency(), product.getProductId(),
                    product.getTitle(), info.getToken(), extraInfo, impl);
        }
    }

    /**
     * Sends ad-attribution events after the server confirms an order. Each flag is checked on its
     * own, so one confirmation can record the first pay, the AppsFlyer revenue and the Facebook
     * purchase together. A flag value other than 1 records nothing for that event, and a null bean
     * or no logged-in user records nothing at all.
     */
    static void recordOrder(ConfirmOrderBean bean, String roleId, String serverId) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (bean == null || userInfo == null) {
            return;
        }

        if (bean.getFirstConfirm() == 1) {
            GameRecord.getAdEventSender().recordFirstPay(userInfo.getUid(), roleId, serverId);
        }

        if (bean.getAddAfLog() == 1) {
            GameRecord.getAdEventSender().recordAppsFlyerRevenue(userInfo.getUid(), roleId, serverId,
                    bean.getAfLogAmount(), bean.getAfLogCurrency());
        }

        if (bean.getAddFacebookLog() == 1) {
            GameRecord.getAdEventSender().recordFacebookPurchase(userInfo.getUid(), roleId, serverId,
                bean.getFacebookLogAmount(), bean.getFacebookLogCurrency());
        }
    }

    /**
     * Initializes whichever service createPayService picks right now; the pay type is read again
     * on every later call and is not kept from here.
     */
    public static void init(Activity activity, InitParam param) {
        GatewayApi service = createPayService();
        service.init(activity, param);
    }

    public static AndroidDeviceInfo getDeviceInfo(Activity activity) {
        // Device info always comes from GWSdkPlatform, whatever the pay type.
        return GWSdkPlatform.getInstance().getGWAndroidDeviceInfo(activity);
    }

    public static void loginSuccess(Activity activity, String userId) {
        GatewayApi service = createPayService();
        service.loginSuccess(activity, userId);
    }

    /**
     * The service's failure code is dropped, so the game only learns that the query failed.
     */
    public static void queryProducts(final Activity activity, List<String> list, boolean isBuyNow, final IPwrdSdkAPICallback.IPwrdGetProductsCallback callback) {
        IGWSdkAPICallback.ISdkSkuDetailsCallback iCallback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure(int code) {
                callback.onQueryFail();

            }

            @Override
            public void onQuerySuccess(List<Product> products) {
                callback.onQuerySuccess(products);
            }

        };

        GatewayApi service = createPayService();
        service.queryProducts(activity, list, isBuyNow, iCallback);
    }

    // gameAddCash
    public static void pay(final Context context, final String productId, final String gameOrderId, final String roleId, final String serverId,
                           final String callbackUrl, final String extraInfo, final IPwrdSdkAPICallback.IPwrdPayCallback callback, final boolean isGameObserver) {
        Logger.debug("---PayAssistPlatform---开始支付productId: " + productId);

        // A missing user ends the call before the flag or the callback is set, so the callback
        // passed in is neither stored nor called.
        final UserInfo info = SdkSessionState.getInstance().getUserInfo();
        if (info == null) {
            Logger.error("---PayAssistPlatform---支付失败（用户未登录）");
            return;
        }

        // A second pay() while one is running is ignored. The first purchase keeps running and
        // reports to its own callback, which is stored only once the call is accepted.
        if (payInProgress) {
            Logger.debug("---PayAssistPlatform---正在支付中......");
            return;
        }

        payInProgress = true;
        // Stored before any asynchronous step, because the notify methods read the callback from
        // the session rather than from this parameter.
        SdkSessionState.getInstance().setPayCallback(callback);

        // Consume result codes: 1 is reported to the game as a finished purchase, -1 fails with
        // 402, and 0 starts a new purchase by querying the product.
        IGWSdkAPICallback.ISdkConsumeCallback iCallback = new IGWSdkAPICallback.ISdkConsumeCallback() {
            @Override
            public void onConsumeResult(int code) {
                if (code == 1) {
                    Logger.debug("---PayAssistPlatform---consumeBeforePay is success.");
                    notifyPaySuccess();
                } else if (code == -1) {
                    notifyPayFail(402, "gateway confirm fail");
                } else if (code == 0) {
                    // The query takes a list, so the single product id is wrapped in a one-element
                    // list.
                    List<String> list = new ArrayList<>();
                    list.add(productId);
                    queryProductAndPay(context, gameOrderId, roleId, serverId, callbackUrl, extraInfo, isGameObserver, list);
                }
            }
        };

        GatewayApi service = createPayService();
        // context must be an Activity; otherwise the cast throws ClassCastException after the flag
        // has been set.
        service.consume((Activity) context, info.getUid(), productId, iCallback);
    }

    /**
     * Fetches the product details in buy-now mode and hands the first result to createOrder. A
     * failed query shows a dialog and reports the failure only after the user confirms it, so
     * payInProgress stays set while the dialog is open.
     */
    private static void queryProductAndPay(final Context context, final String gameOrderId, final String roleId, final String serverId,
                                           final String callbackUrl, final String extraInfo, final boolean isGameObserver, List<String> list) {
        IGWSdkAPICallback.ISdkSkuDetailsCallback iCallback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure(int code) {
                // fromCode turns the service code into the code and message used for both the
                // dialog and the failure report.
                final GatewayError gatewayError = GatewayError.fromCode(context, code);
                String errorMessage = "---PayAssistPlatform-----gameAddCash--onQueryFailure; code = "
                        + gatewayError.code + ", errorMsg = " + gatewayError.message;
                Logger.error(errorMessage);
                AlertDialogUtil.showOkDialog(context, gatewayError.code, gatewayError.message,
                        new AlertDialogUtil.ActionCallback() {
                            @Override
                            public void onConfirm() {
                                notifyPayFail(gatewayError.code, gatewayError.message);
                            }
                        });
            }

            @Override
            public void onQuerySuccess(List<Product> list) {
                if (list == null || list.isEmpty()) {
                    // An empty result fails at once with 401 and shows no dialog, unlike a failed
                    // query.
                    notifyPayFail(401, "error related to Google Play");
                    Logger.error("---PayAssistPlatform---gameAddCash:QueryProducts is null or empty");
                } else {
                    // Only one id was requested, so only the first product is used and any extra
                    // entries are ignored.
                    Product product = list.get(0);
                    createOrder(context, gameOrderId, roleId, serverId, callbackUrl, product, extraInfo, isGameObserver);
                }
            }
        };

        GatewayApi service = createPayService();
        service.queryProducts((Activity) context, list, true, iCallback);
    }

    private static void startGooglePay(Activity activity, final String productId, final String gatewayOrderId, final String gameOrderId,
                                       final String roleId, final String serverId) {
        // The user is read again so that PayCallback confirms the order with the uid and token in
        // the session when the purchase starts.
        final UserInfo info = SdkSessionState.getInstance().getUserInfo();
        // PayCallback keeps the game order, role and server so that the confirm request after a
        // successful purchase can name them.
        IGWSdkAPICallback.ISdkPayCallback callback = new PayCallback(activity, info, gameOrderId, roleId, serverId);
        GatewayApi service = createPayService();
        service.pay(activity, info.getUid(), productId, gatewayOrderId, roleId, serverId, callback);
    }

    public static void activityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        GatewayApi service = createPayService();
        // The host activity's result is passed on unchanged, so a purchase flow that returns
        // through onActivityResult can finish.
        service.onActivityResult(activity, requestCode, resultCode, intent);
    }

    private static void handlePayError(Context context, int code, String errorMsg) {
        // Only code -1 gets a toast; every code, -1 included, is then reported to the game
        // unchanged.
        if (code == -1) {
            Locale locale = LanguageUtil.getCurrentLocale(context);
            // The hint is read through a context rebuilt with the locale that LanguageUtil
            // reports, so the toast text follows that locale.
            Context applyContext = LanguageUtil.applyLocale(context, locale);
            String errorHint = ConfigUtils.getString(applyContext, "global_lib_warm_prompt_hint");
            ToastUtil.show(errorHint);
        }

        notifyPayFail(code, errorMsg);
    }

    /**
     * Shared failure path for every purchase step and for PayCallback: it clears the flag first,
     * then calls onPayFail when a callback is stored.
     */
    static void notifyPayFail(int errorCode, String errorMsg) {
        payInProgress = false;
        if (SdkSessionState.getInstance().getPayCallback() != null) {
            SdkSessionState.getInstance().getPayCallback().onPayFail(errorCode, errorMsg);
        }
    }
}
