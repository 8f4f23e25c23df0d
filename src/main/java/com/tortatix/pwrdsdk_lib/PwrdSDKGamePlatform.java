package com.tortatix.pwrdsdk_lib;

import android.app.Activity;
import android.content.Context;

import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;

import java.util.ArrayList;

/**
 * Game-facing entry point for the calls that show no SDK screen of their own. Every method hands
 * its arguments, in the same order, to PwrdSdkFacade.
 */
public class PwrdSDKGamePlatform {

    private static final PwrdSDKGamePlatform INSTANCE = new PwrdSDKGamePlatform();

    protected PwrdSDKGamePlatform() {
    }

    public static PwrdSDKGamePlatform getInstance() {
        return INSTANCE;
    }

    public void initPwrd(Activity activity, IPwrdSdkAPICallback.IPwrdInitCallback initCallback,
                         IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback,
                         IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
        PwrdSdkFacade.init(activity, initCallback, loginCallback, logoutCallback);
    }

    /**
     * showBar adds the page's navigation bar. No ActivityConfig.Builder is given, so the default
     * one is used.
     */
    public void openUrlByGame(Activity activity, String url, boolean showBar) {
        PwrdSdkFacade.openUrl(activity, null, url, showBar);
    }

    /**
     * The order request goes through a GameObserver, which shows no server message to the user.
     */
    public void gameAddCash(Context context, String productId, String orderId, String roleId, String serverId,
                            String notifyUrl, String extraInfo, IPwrdSdkAPICallback.IPwrdPayCallback payCallback) {
        PwrdSdkFacade.addCash(context, productId, orderId, roleId, serverId, notifyUrl, extraInfo, payCallback, true);
    }

    /**
     * context must be an Activity.
     */
    public void getProductList(Context context, ArrayList<String> productIds,
                               IPwrdSdkAPICallback.IPwrdGetProductsCallback callback) {
        PwrdSdkFacade.getProductList(context, productIds, callback);
    }
}
