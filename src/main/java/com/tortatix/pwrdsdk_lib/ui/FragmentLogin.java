/*
 * Builds the login choices when the view is created. Guest login, each non-guest type from
 * SdkSessionState.getLoginTypes and the migration-code login first call ActivityLogin.beginLogin,
 * so a login already running blocks the others. The migration-code login sends its result either
 * to account recovery or to the usual login, and ends the login when cancelled.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.aihelp.ThirdAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

import java.util.List;

/**
 * The login screen: guest login, one button per login type of the server config (guest, type 0,
 * has its own button) and the migration-code login.
 */
public class FragmentLogin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_login, container, false);
        view.findViewById(R.id.pwrdsdk_ui_login_guest).setOnClickListener(v -> {
            // beginLogin returning false means another login is running, so the click does
            // nothing.
            if (ActivityLogin.beginLogin()) {
                LoginApi.guestLogin(getActivity(), false);
            }
        });

        LinearLayout types = view.findViewById(R.id.pwrdsdk_ui_login_types);
        // A null list leaves only the guest and migration-code buttons.
        List<Integer> codes = SdkSessionState.getInstance().getLoginTypes();
        if (codes != null) {
            for (final Integer code : codes) {
                // Null entries and the guest type are skipped, e.g. [0, 2, null] adds one button,
                // for type 2.
                if (code == null || code == ConvertUtil.LOGIN_TYPE_GUEST) {
                    continue;
                }
                Button button = new Button(getActivity());
                button.setText(getString(R.string.pwrdsdk_ui_login_with, ConvertUtil.getThirdTypeName(code)));
                button.setOnClickListener(v -> {
                    if (ActivityLogin.beginLogin()) {
                        // The server's type code is turned into a login channel before the
                        // platform sign-in starts.
                        LoginApi.thirdLoginByGame(getActivity(), ConvertUtil.toLoginChannel(code), true);
                    }
                });
                types.addView(button);
            }
        }

        view.findViewById(R.id.pwrdsdk_ui_login_migration_code).setOnClickListener(v -> openMigrationCodeLogin());
        return view;
    }

    private void openMigrationCodeLogin() {
        if (!ActivityLogin.beginLogin()) {
            return;
        }
        final Activity activity = getActivity();
        ThirdAssistPlatform.openMigrationCodeLogin(activity, false, new ActivityMigrationCodeLogin.MCodeLoginListener() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                // The same two ways as the other logins: a deleted account goes to recovery.
                if (loginBean.getClientDeleted() == 1) {
                    LoginAssistPlatform.startAccountRecovery(activity, loginBean);
                } else {
                    LoginAssistPlatform.loginWithBean(activity, loginBean);
                }
            }

            @Override
            public void onCancel() {
                // Ending the login on cancel lets the buttons start a login again.
                ActivityLogin.endLogin();
            }
        });
    }
}
