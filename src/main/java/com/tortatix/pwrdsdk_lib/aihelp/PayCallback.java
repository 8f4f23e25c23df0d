/*
 * Receives the store's result for one purchase started by PayAssistPlatform.startGooglePay and
 * turns it into the game-facing outcome through PayAssistPlatform's notify methods. It holds the
 * activity, the user and the order identifiers captured when the purchase started. On success it
 * uses them to confirm the order with the server and to record ad events.
 */
package com.tortatix.pwrdsdk_lib.aihelp;

import sdk.base.lib.util.Logger;

import android.app.Activity;

import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.bean.PurchaseInfo;
import com.tortatix.pwrdsdk_lib.bean.ConfirmOrderBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.gateway.GatewayError;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.utils.AlertDialogUtil;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

final class PayCallback implements IGWSdkAPICallback.ISdkPayCallback {
    final Activity activity;
    /**
     * Captured when the purchase starts; its uid and token go into the confirm request even if the
     * session user changes later.
     */
    final UserInfo userInfo;
    final String gameOrderId;
    final String roleId;
    final String serverId;

    PayCallback(Activity activity, UserInfo userInfo, String gameOrderId, String roleId, String serverId) {
        this.activity  = activity;
        this.userInfo  = userInfo;
        this.gameOrderId = gameOrderId;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    @Override
    public void onPayCancel() {
        PayAssistPlatform.notifyPayCancel();
        Logger.debug("---PayAssistPlatform---支付取消");
    }

    @Override
    public void onPayFailure(int code) {
        // The game is notified only when the user confirms the dialog, so payInProgress
        // stays set until then.
        final GatewayError error = GatewayError.fromCode(activity, code);
        String errorMessage = "---PayAssistPlatform---支付失败 code = "
                + error.code + " errorMsg = "
                + error.message;
        Logger.error(errorMessage);

        AlertDialogUtil.showOkDialog(activity, error.code, error.message,
                new AlertDialogUtil.ActionCallback() {
                    @Override
                    public void onConfirm() {
                        PayAssistPlatform.notifyPayFail(error.code, error.message);
                    }
                });
    }

    @Override
    public void onPaySuccess(String gatewayOrderId, PurchaseInfo info) {
        Logger.debug("---PayAssistPlatform---支付成功" + gatewayOrderId);
        // The game hears of success before the server confirms the order; the confirm result only
        // drives recordOrder or an error log and never reaches the game.
        PayAssistPlatform.notifyPaySuccess();

        long timestamp = ConvertUtil.getTimestamp();
        // The store receipt and its signature go to the server with the gateway order id, and a
        // successful confirm passes its bean to recordOrder.
        LibApiRequests.confirmOrder(activity, timestamp, userInfo.getUid(), gameOrderId,
                roleId, serverId, gatewayOrderId, userInfo.getToken(),
                info.getReceiptSignature(), info.getReceipt(),
                    new GameObserver<ConfirmOrderBean>(activity) {
                        @Override
                        protected void onSuccess(ConfirmOrderBean bean) {
                            PayAssistPlatform.recordOrder(bean, roleId, serverId);
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            Logger.error("---UIObserver---   confirmOrder--\tcode:" + code + "\terrorMsg:" + errorMsg);
                        }

                        @Override
                        protected String setTag() {
                            return mContext.toString();
                        }
                    });
    }
}
