/*
 * Chooses the PayManager for a numeric pay type: 0 for Google billing and 1 for OneStore. Before
 * choosing, it checks that the store library is loadable by looking up one of its classes by name.
 * An unknown pay type, or a class that is missing or fails to load, gives a new NonePayManager,
 * which only logs. A successful check gives that store's shared singleton.
 */
package com.tortatix.gateway.gwsdk_library.pay;

import android.text.TextUtils;

import com.tortatix.gateway.gwsdk_library.billing.GooglePayFacade;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;
import com.tortatix.gateway.gwsdk_library.onestore.OneStorePayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付平台工厂，通过此类创建支付的对象.
 */

public class PayManagerFactory {

    // 支付平台类的映射
    private static final Map<Integer, String> payClassNames = new HashMap<>();

    static {
        // These names are used only for the Class.forName check, to confirm that the matching
        // store library is present.
        payClassNames.put(0, "com.android.billingclient.api.BillingClient");
        payClassNames.put(1, "com.onestore.iap.api.PurchaseClient");
    }

    public static PayManager create(int payType) {
        PayManager payManager = new NonePayManager();
        try {
            // For example, create(2) finds no entry, logs and returns the NonePayManager without
            // trying to load any class.
            String payClassName = payClassNames.get(payType);
            if (TextUtils.isEmpty(payClassName)) {
                LogUtil.error("--PayManagerFactory--" + payType + "Don't supported payType! ");
                return payManager;
            }

            // Loading the class also runs its static initialization; errors that are not
            // Exceptions, such as a linkage error, are not caught here and reach the caller.
            Class.forName(payClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtil.error("--PayManagerFactory--" + payType + " library is no found!");
            return payManager;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("--PayManagerFactory--" + payType + "error!");
            return payManager;
        }

        switch (payType) {
            case 0:
                // The Google and OneStore backends are singletons, so every SdkCore call for the
                // same pay type shares one instance and its state.
                payManager = GooglePayFacade.getInstance();
                break;
            case 1: {
                payManager = OneStorePayManager.getInstance();
                break;
            }
            default:
                LogUtil.error("--PayManagerFactory--" + payType + " don't supported!");
        }

        return payManager;
    }
}
