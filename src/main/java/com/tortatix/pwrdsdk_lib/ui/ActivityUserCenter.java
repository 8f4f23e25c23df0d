/*
 * Shows the logged-in account and acts on it from one window. start checks the session, keeps the
 * caller's callback in a static field and launches the window; onCreate wires the buttons and
 * reports the open once. onResume redraws the account from SdkSessionState, so a bind or a switch
 * made elsewhere shows on return. The migration-code, device-list and device-removal requests each
 * read the current user from the session when clicked and write their results into the views found
 * in onCreate. A removal reloads the list. Only a real close, not a re-creation, notifies the web
 * bridge.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.account.AccountBinder;
import com.tortatix.pwrdsdk_lib.account.LifecycleApi;
import com.tortatix.pwrdsdk_lib.bean.DeviceList;
import com.tortatix.pwrdsdk_lib.bean.InheritCode;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.jsbridge.ActionCallbacks;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.net.observer.base.UIObserver;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

import sdk.base.lib.util.DateFormatter;
import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.ToastUtil;

/**
 * The user centre of the logged-in account: its ID, name and kind; binding a guest account
 * (AccountBinder), switching account, making a migration code for another device, and the devices
 * the account has logged in on (each but this one can be removed). Closing it tells a web page
 * that opened it (ActionCallbacks.notifyCenterClosed).
 */
public class ActivityUserCenter extends Activity {

    /**
     * Carries the caller's callback from start to onCreate; a second start before onCreate
     * replaces the first callback, which then hears nothing.
     */
    private static IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback pendingCallback;

    /**
     * These views are found in onCreate and filled later by showAccount, createMigrationCode and
     * showDevices.
     */
    private TextView account;
    private View bind;
    private TextView migrationCode;
    private LinearLayout devices;

    /**
     * Opens the centre for the logged-in account; onOpenFail when nobody is logged in, onOpenSuccess
     * once the centre shows.
     */
    public static void start(Context context, IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback callback) {
        // With no session user nothing is launched and the stored callback is left as it was.
        if (SdkSessionState.getInstance().getUserInfo() == null) {
            if (callback != null) {
                callback.onOpenFail();
            }
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, ActivityUserCenter.class);
        // A context that is not an Activity, such as the application, cannot start the window in
        // its own task, so it gets a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwrdsdk_ui_activity_user_center);
        account = findViewById(R.id.pwrdsdk_ui_center_account);
        bind = findViewById(R.id.pwrdsdk_ui_center_bind);
        migrationCode = findViewById(R.id.pwrdsdk_ui_center_mcode_result);
        devices = findViewById(R.id.pwrdsdk_ui_center_device_list);
        final EditText codeInput = findViewById(R.id.pwrdsdk_ui_center_mcode_input);

        bind.setOnClickListener(v -> bind());
        findViewById(R.id.pwrdsdk_ui_center_switch).setOnClickListener(v -> switchAccount());
        // The input is read at click time, so an empty field sends an empty string to the server.
        findViewById(R.id.pwrdsdk_ui_center_mcode_create).setOnClickListener(v -> createMigrationCode(codeInput.getText().toString()));
        findViewById(R.id.pwrdsdk_ui_center_devices).setOnClickListener(v -> loadDevices());
        findViewById(R.id.pwrdsdk_ui_center_close).setOnClickListener(v -> finish());

        // The callback is taken and cleared before it is called, so a re-creation of the window
        // that runs onCreate again does not report success a second time.
        IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onOpenSuccess();
        }
    }

    /**
     * Shows the account of the session each time the centre comes to the front (it may have
     * changed by a bind or a switch); with nobody logged in any more, the centre closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showAccount();
    }

    private void showAccount() {
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        if (user == null) {
            finish();
            return;
        }
        // An empty type or "0" counts as a guest; any other type is parsed as a number, so "2"
        // names the platform by getThirdTypeName(2).
        boolean isGuest = TextUtils.isEmpty(user.getType()) || "0".equals(user.getType());
        String kind = isGuest ? getString(R.string.global_lib_guest) : ConvertUtil.getThirdTypeName(Integer.parseInt(user.getType()));
        // Without a stored name the guest label and the uid are joined by a space, e.g. uid 1234
        // gives "<guest label> 1234".
        String name = TextUtils.isEmpty(user.getName()) ? getString(R.string.global_lib_guest) + " " + user.getUid() : user.getName();
        account.setText(getString(R.string.pwrdsdk_ui_center_account, user.getUid(), name, kind));
        // Only a guest account can be bound.
        bind.setVisibility(isGuest ? View.VISIBLE : View.GONE);
    }

    /**
     * A bind's third-party sign-in answers to this window.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This window is not a BaseFragmentActivity, so it forwards results to LifecycleApi
        // itself.
        LifecycleApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the system destroys the window to re-create it, so the bridge
        // hears only of a real close: the close button, back, or showAccount finding no user.
        if (isFinishing()) {
            ActionCallbacks.notifyCenterClosed();
        }
    }

    private void bind() {
        AccountBinder.startBind(this, new IPwrdSdkAPICallback.IPwrdThirdBindCallback() {
            @Override
            public void onBindSuccess(String uid, String token) {
                // The session takes the bound account right after this call returns.
                account.post(() -> showAccount());
            }

            @Override
            public void onBindFail(int code, String msg) {
                // Code 101 is passed over silently; every other failure shows the server's
                // message.
                if (code != 101) {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * The account list is shown on the next SDK login, then the switch goes the platform's way.
     * The centre stays below and shows the new account when it comes back.
     */
    private void switchAccount() {
        // The flag makes the next login show the stored accounts instead of logging straight in.
        SpHelper.putValue("preference_param_show_login_token", Boolean.TRUE);
        PwrdSDKUIPlatform.getInstance().uiSwitchAccount(this);
    }

    private void createMigrationCode(String code) {
        final UserInfo user = SdkSessionState.getInstance().getUserInfo();
        LibApiRequests.createInheritCode(this, user.getUid(), user.getToken(), code, new UIObserver<InheritCode>(this) {
            @Override
            protected void onSuccess(InheritCode inheritCode) {
                // The code is kept in the session as well as shown with the uid.
                SdkSessionState.getInstance().setInheritCode(inheritCode.getInheritCode());
                migrationCode.setText(getString(R.string.pwrdsdk_ui_center_mcode_result, user.getUid(), inheritCode.getInheritCode()));
            }

            @Override
            protected void onError(int code, String msg) {
                // Server messages with a type were shown by UIObserver already.
                if (code == -1) {
                    // Code -1 gets a general prompt; other errors add nothing here.
                    ToastUtil.show(getString(R.string.global_lib_warm_prompt_hint));
                }
            }

            @Override
            protected String setTag() {
                // All three requests of this window use the same tag, the window's toString.
                return ActivityUserCenter.this.toString();
            }
        });
    }

    private void loadDevices() {
        final UserInfo user = SdkSessionState.getInstance().getUserInfo();
        LibApiRequests.fetchDevices(this, user.getUid(), user.getToken(), new GameObserver<DeviceList>(this) {
            @Override
            protected void onSuccess(DeviceList deviceList) {
                // The user captured at click time is passed on, so the remove buttons act for that
                // account.
                showDevices(user, deviceList);
            }

            @Override
            protected void onError(int code, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            protected String setTag() {
                return ActivityUserCenter.this.toString();
            }
        });
    }

    private void showDevices(UserInfo user, DeviceList deviceList) {
        // Old rows are cleared first, so a reload after a removal does not add duplicates; a null
        // list leaves the section empty.
        devices.removeAllViews();
        if (deviceList == null || deviceList.getDevices() == null) {
            return;
        }
        for (final DeviceList.Device device : deviceList.getDevices()) {
            View row = LayoutInflater.from(this).inflate(R.layout.pwrdsdk_ui_item_device, devices, false);
            // Only current == 1 marks this device; its row shows the this-device label and no
            // remove button.
            boolean isThisDevice = device.getCurrent() == 1;
            // Other devices are named by their ndid; the login time arrives in seconds and is
            // multiplied by 1000 for the formatter, e.g. 1700000000 becomes 1700000000000 ms.
            String name = isThisDevice ? getString(R.string.pwrdsdk_ui_center_this_device) : device.getNdid();
            ((TextView) row.findViewById(R.id.pwrdsdk_ui_device_text)).setText(getString(R.string.pwrdsdk_ui_center_device_row,
                    name, DateFormatter.format(device.getLastLoginTime() * 1000, "yyyy-MM-dd HH:mm")));
            View remove = row.findViewById(R.id.pwrdsdk_ui_device_remove);
            if (isThisDevice) {
                remove.setVisibility(View.GONE);
            } else {
                remove.setOnClickListener(v -> removeDevice(user, device.getNdid()));
            }
            devices.addView(row);
        }
    }

    private void removeDevice(UserInfo user, String ndid) {
        // deleteDevice takes the token before the ndid and the uid last.
        LibApiRequests.deleteDevice(this, user.getToken(), ndid, user.getUid(), new GameObserver<Object>(this) {
            @Override
            protected void onSuccess(Object result) {
                // The list is fetched again so the removed device disappears; loadDevices reads
                // the session user afresh.
                loadDevices();
            }

            @Override
            protected void onError(int code, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            protected String setTag() {
                return ActivityUserCenter.this.toString();
            }
        });
    }
}
