/*
 * Builds a two-field form and sends its text to the server when the login button is pressed. Only
 * a successful reply closes the screen. An error shows the server's message as a toast and leaves
 * the form open for another try. The cancel button and back both go through end(null), so each way
 * out takes the listener from the session and clears it before the activity finishes.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

import sdk.base.lib.util.ToastUtil;

/**
 * Login on this device with an account's ID and the migration code made for it on another device
 * (user centre). The result goes to the MCodeLoginListener kept in SdkSessionState: onSuccess with
 * the server's account, or onCancel on cancel/back.
 */
public class FragmentMigrationCodeLogin extends Fragment implements BaseFragmentActivity.BackHandler {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_migration_code_login, container, false);
        final EditText uid = view.findViewById(R.id.pwrdsdk_ui_mcode_uid);
        final EditText code = view.findViewById(R.id.pwrdsdk_ui_mcode_code);
        // The fields are read when the button is pressed, so the request carries whatever is typed
        // at that moment; empty text is sent as it is.
        view.findViewById(R.id.pwrdsdk_ui_mcode_login).setOnClickListener(v ->
                login(uid.getText().toString(), code.getText().toString()));
        view.findViewById(R.id.pwrdsdk_ui_mcode_cancel).setOnClickListener(v -> end(null));
        return view;
    }

    private void login(String uid, String code) {
        final Activity activity = getActivity();
        LibApiRequests.inheritCodeLogin(activity, uid, code, new GameObserver<LoginBean>(activity) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                // Set before end() so the flag is already true when the listener's onSuccess runs.
                SdkSessionState.getInstance().setAccountMigrated(true);
                end(loginBean);
            }

            @Override
            protected void onError(int code, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            protected String setTag() {
                return activity.toString();
            }
        });
    }

    /**
     * Closes the screen and tells the listener: the account, or null for cancel.
     */
    private void end(LoginBean loginBean) {
        // Taking the listener and clearing it before anything else means a second call, such as
        // back pressed after a reply, finds null and notifies no one. The listener gets at most
        // one answer.
        ActivityMigrationCodeLogin.MCodeLoginListener listener = SdkSessionState.getInstance().getMCodeLoginListener();
        SdkSessionState.getInstance().setMCodeLoginListener(null);
        getActivity().finish();
        // Without a listener the screen still closes; only the callback is skipped.
        if (listener != null) {
            if (loginBean != null) {
                listener.onSuccess(loginBean);
            } else {
                listener.onCancel();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        end(null);
        return true;
    }
}
