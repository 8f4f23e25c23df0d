/*
 * Groups the callback interfaces the game hands to the SDK, one for each operation, each declaring
 * the outcomes that operation can report. Nested in an interface, they are all implicitly public
 * and static. ErrorCallback links the login-failure interface that the request observers call to
 * login flows that implement onError.
 */
package com.tortatix.pwrdsdk_lib;

import com.tortatix.gateway.gwsdk_library.bean.Product;
import com.tortatix.pwrdsdk_lib.bean.ActivityBean;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.pwrdsdk_lib.bean.ObbFileStatus;

import java.util.HashMap;
import java.util.List;

/**
 * SDK 对外回调接口的集合
 */
public interface IPwrdSdkAPICallback {

    interface IPwrdInitCallback {
        /**
         * finish takes no arguments, so it reports only that initialisation is over, not whether
         * it succeeded.
         */
        void finish();
    }

    interface IPwrdLoginCallback {
        void onLoginSuccess(String uid, String token, String nickname);

        void onLoginFail(int code, String msg, String nickname);

        void onLoginCancel();

        void onDisagreePrivacy();
    }

    interface IPwrdLogoutCallback {
        void onLogoutSuccess(String from);

        void onLogoutFail(int code, String msg);
    }

    interface IPwrdPayCallback {
        void onPaySuccess();

        void onPayFail(int code, String msg);

        void onPayCancel();
    }

    interface IPwrdGetProductsCallback {
        void onQuerySuccess(List<Product> products);

        void onQueryFail();
    }

    interface IShareCallback {
        void onShareSuccess();

        void onShareCancel();

        void onShareFail();
    }

    interface IOpenAIHelpCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    interface IPwrdOpenUserCenterCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    interface IPwrdGetActivityDetailCallback {
        void onFail(int code, String msg);

        void onJsAction(String json);

        void onWebClose();
    }

    interface IPwrdGetActivityListCallback {
        void onSuccess(List<ActivityBean> activities);

        void onFail(int code, String msg);
    }

    interface IPwrdTranslateCallback {
        void onSuccess(String text);

        void onFail(String msg);
    }

    interface IPwrdGetExternalFilesCallback {
        void noObbFileInGooglePlay();

        void onObbInfo(List<ObbFileStatus> obbFiles);

        void onFailed(int code);
    }

    interface IPwrdGetUserLocationInfoCallback {
        void onFinish(HashMap<String, String> locationInfo);
    }

    interface IPwrdPermissionCallback {
        /**
         * The result comes as three separate lists: denied, denied without further prompts, and
         * granted.
         */
        void onPermissionResult(List<String> denied, List<String> deniedAndNotAsk, List<String> granted);
    }

    interface IPwrdPrivacyCallback {
        void onAgree();
    }

    interface IPwrdGetDeviceTokenCallback {
        void onGetSuccess(List<DeviceToken> tokens);

        void onGetFail();
    }

    interface IPwrdThirdBindCallback {
        void onBindSuccess(String uid, String token);

        void onBindFail(int code, String msg);
    }

    interface IPwrdCheckThirdUserCallback {
        void onCheckSuccess(String uid, String thirdType, String username, String avatar);

        void onCheckIsNull();

        void onCheckFail(int code, String msg);
    }

    interface IPwrdNewGuestLoginCallback {
        /**
         * This interface has a success method only; no failure outcome can be reported through it.
         */
        void onNewGuestSuccess(String uid, String token);
    }

    interface IPwrdDelAccountCallback {
        /**
         * This interface has a failure method only; no success method exists.
         */
        void onFail(int code, String msg);
    }

    /**
     * 登录请求失败的回调，由登录请求的 observer 调用
     */
    interface IPwrdLoginFailCallback {
        /**
         * Failures are given as a numeric code plus a message.
         */
        void onFail(int code, String msg);
    }

    /**
     * Implemented by the login flows under the name onError. The observers take an
     * IPwrdLoginFailCallback and call onFail, which lands here.
     */
    interface ErrorCallback extends IPwrdLoginFailCallback {
        /**
         * Implementers override only onError; the observers call onFail.
         */
        void onError(int code, String msg);

        @Override
        default void onFail(int code, String msg) {
            // Overriding onFail in an implementation would bypass this forward, and onError would
            // then never be called.
            onError(code, msg);
        }
    }
}
