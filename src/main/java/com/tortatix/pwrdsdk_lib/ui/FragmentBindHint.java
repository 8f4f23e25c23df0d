package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.AccountBinder;
import com.tortatix.pwrdsdk_lib.aihelp.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GameTokenLoginObserver;

import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.ToastUtil;

/**
 * Offered to a guest account older than three days at token login ("bind_hint_loginbean"); the
 * session and the stored account are saved already and the game hears of the login from here.
 * "Later" (or back) finishes the login with that account. "Bind now" binds it, then logs in with
 * the bound account's token, so the game and the session get the bound account.
 */
public class FragmentBindHint extends Fragment implements BaseFragmentActivity.BackHandler {

    private CheckBox noMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_bind_hint, container, false);
        noMore = view.findViewById(R.id.pwrdsdk_ui_bind_hint_no_more);
        view.findViewById(R.id.pwrdsdk_ui_bind_hint_later).setOnClickListener(v -> later());
        view.findViewById(R.id.pwrdsdk_ui_bind_hint_bind).setOnClickListener(v -> bind());
        return view;
    }

    private LoginBean loginBean() {
        return getArguments().getParcelable("bind_hint_loginbean");
    }

    private void rememberChoice() {
        if (noMore.isChecked()) {
            SpHelper.putValue("preference_param_show_bind_hint", Boolean.FALSE);
        }
    }

    private void later() {
        if (!ActivityLogin.beginLogin()) {
            return;
        }
        rememberChoice();
        LoginAssistPlatform.loginWithBean(getActivity(), loginBean());
    }

    private void bind() {
        final Activity activity = getActivity();
        final LoginBean guest = loginBean();
        AccountBinder.startBind(activity, new IPwrdSdkAPICallback.IPwrdThirdBindCallback() {
            @Override
            public void onBindSuccess(String uid, String token) {
                rememberChoice();
                // Should this login fail, the login goes on with the guest account.
                LibApiRequests.tokenLogin(activity, token, uid, new GameTokenLoginObserver(activity, guest.getLoginType(),
                        (code, msg) -> LoginAssistPlatform.loginWithBean(activity, guest)), true);
            }

            @Override
            public void onBindFail(int code, String msg) {
                // 101 is the user closing the choice or the platform's sign-in: nothing to show.
                if (code != 101) {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        later();
        return true;
    }
}
