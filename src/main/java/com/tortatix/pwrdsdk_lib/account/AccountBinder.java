package com.tortatix.pwrdsdk_lib.account;

import android.app.AlertDialog;
import android.content.Context;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.jsbridge.ActionCallbacks;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

import sdk.base.lib.util.Logger;

/**
 * Binds the logged-in (guest) account to a sign-in: the user picks one of the login types of the
 * server config, or a phone number, and the bind goes the game API's way (bindThirdByGame,
 * bindMobilePhone), which stores the bound account in the session and on the device.
 */
public class AccountBinder {

    /**
     * The web page's bindAccount: a bind that succeeds answers the page
     * (ActionCallbacks.notifyBindResult); a failed or cancelled one leaves it unanswered.
     */
    public static void startBind(Context context) {
        startBind(context, new IPwrdSdkAPICallback.IPwrdThirdBindCallback() {
            @Override
            public void onBindSuccess(String uid, String token) {
                ActionCallbacks.notifyBindResult();
            }

            @Override
            public void onBindFail(int code, String msg) {
                Logger.error("---AccountBinder--- bind failed: " + code + " " + msg);
            }
        });
    }

    /**
     * context must be an Activity (the choice is a dialog). Nobody logged in: onBindFail(-1);
     * choice closed: onBindFail(101, "third_auth_cancel"), as a cancelled sign-in.
     */
    public static void startBind(final Context context, final IPwrdSdkAPICallback.IPwrdThirdBindCallback callback) {
        final UserInfo user = SdkSessionState.getInstance().getUserInfo();
        if (user == null) {
            callback.onBindFail(-1, "user not logged in");
            return;
        }
        final List<String> channels = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Integer> codes = SdkSessionState.getInstance().getLoginTypes();
        if (codes != null) {
            for (Integer code : codes) {
                // Type 0 is the guest account itself.
                if (code != null && code != 0) {
                    channels.add(ConvertUtil.toLoginChannel(code));
                    labels.add(ConvertUtil.getThirdTypeName(code));
                }
            }
        }
        labels.add(context.getString(R.string.pwrdsdk_ui_bind_phone));
        new AlertDialog.Builder(context)
                .setTitle(R.string.pwrdsdk_ui_bind_title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (which < channels.size()) {
                        LoginApi.bindThirdByGame(context, user.getUid(), user.getToken(), channels.get(which), true, callback);
                    } else {
                        LoginApi.bindMobilePhone(context, callback);
                    }
                })
                .setOnCancelListener(dialog -> callback.onBindFail(101, "third_auth_cancel"))
                .show();
    }
}
