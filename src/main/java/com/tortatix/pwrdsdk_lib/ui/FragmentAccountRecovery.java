/*
 * Asks the user what to do with an account that is pending deletion, using the uid, token and
 * message passed in as arguments. Recovering calls the server, then hands the returned login to
 * LoginAssistPlatform as any login. Deleting calls the server, removes the account from the device
 * database, sets the flag for the account list and replaces this screen with the login screen.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.ToastUtil;

/**
 * An account that is waiting for deletion logged in. The user keeps it (recoverUser, then the
 * login goes on as any other) or deletes it at once (deleteWithoutRecover, then the login screen).
 * Extras: recovery_account_hint_text (the server's expiry message), recovery_account_uid,
 * recovery_account_token.
 */
public class FragmentAccountRecovery extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_account_recovery, container, false);
        // The arguments are required; uid and token are read from them when a button is clicked.
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.pwrdsdk_ui_recovery_hint)).setText(args.getString("recovery_account_hint_text"));
        view.findViewById(R.id.pwrdsdk_ui_recovery_recover).setOnClickListener(v -> recover(args.getString("recovery_account_uid")));
        view.findViewById(R.id.pwrdsdk_ui_recovery_delete).setOnClickListener(v ->
                delete(args.getString("recovery_account_uid"), args.getString("recovery_account_token")));
        return view;
    }

    /**
     * Only the uid is sent for recovery; the token is used only by delete.
     */
    private void recover(String uid) {
        final Activity activity = getActivity();
        LibApiRequests.recoverUser(activity, uid, new GameObserver<LoginBean>(activity) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                // From here the recovered account follows the usual login path.
                LoginAssistPlatform.loginWithBean(activity, loginBean);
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

    private void delete(final String uid, String token) {
        final Activity activity = getActivity();
        // The window must be a BaseFragmentActivity; showFragment without keepCurrent leaves no
        // back-stack entry, so back from the login screen cannot return to the deleted account.
        LibApiRequests.deleteWithoutRecover(activity, uid, token, new GameObserver<Object>(activity) {
            @Override
            protected void onSuccess(Object result) {
                // As after deleteAccountByGame: the account leaves this device and the next login
                // shows the account list.
                DbManager.getInstance().removeAccountByUid(uid);
                SpHelper.putValue("preference_param_show_login_token", Boolean.TRUE);
                ((BaseFragmentActivity) activity).showFragment(FragmentLogin.class, null, false);
            }

            @Override
            protected void onError(int code, String msg) {
                // The screen stays open after an error, so either choice can be tried again.
                ToastUtil.show(msg);
            }

            @Override
            protected String setTag() {
                return activity.toString();
            }
        });
    }
}
