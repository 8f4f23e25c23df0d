package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.db.AccountInfo;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GameTokenLoginObserver;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

/**
 * The accounts stored on this device, newest login first. Picking one logs in with its token;
 * "another account" opens the login screen (back returns here). With no stored account the login
 * screen is shown instead.
 */
public class FragmentLoginToken extends Fragment {

    private LinearLayout accounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_login_token, container, false);
        accounts = view.findViewById(R.id.pwrdsdk_ui_login_token_accounts);
        view.findViewById(R.id.pwrdsdk_ui_login_token_other).setOnClickListener(v ->
                ((BaseFragmentActivity) getActivity()).showFragment(FragmentLogin.class, null, true));
        DbManager.getInstance().getAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<AccountInfo> value) {
                showAccounts(value);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("---FragmentLoginToken--- getAccounts: " + e.getMessage());
                if (isAdded()) {
                    ((BaseFragmentActivity) getActivity()).showFragment(FragmentLogin.class, null, false);
                }
            }

            @Override
            public void onComplete() {
            }
        });
        return view;
    }

    private void showAccounts(List<AccountInfo> list) {
        if (!isAdded()) {
            return;
        }
        if (list.isEmpty()) {
            ((BaseFragmentActivity) getActivity()).showFragment(FragmentLogin.class, null, false);
            return;
        }
        // getAccounts gives them newest login first.
        accounts.removeAllViews();
        for (final AccountInfo account : list) {
            Button button = new Button(getActivity());
            button.setText(getString(R.string.pwrdsdk_ui_account_row, accountName(account), account.getUid()));
            button.setOnClickListener(v -> login(account));
            accounts.addView(button);
        }
    }

    /**
     * The stored name, or else the login type (guest or the platform).
     */
    private String accountName(AccountInfo account) {
        if (!TextUtils.isEmpty(account.getName())) {
            return account.getName();
        }
        return account.getType() == ConvertUtil.LOGIN_TYPE_GUEST ? getString(R.string.global_lib_guest) : ConvertUtil.getThirdTypeName(account.getType());
    }

    /**
     * Token login as the game's loginByGame does it: success and a deleted account go the
     * observer's way, an invalid token (20001) opens the token error screen, other errors are
     * shown here.
     */
    private void login(AccountInfo account) {
        if (!ActivityLogin.beginLogin()) {
            return;
        }
        Activity activity = getActivity();
        LibApiRequests.tokenLogin(activity, account.getToken(), account.getUid(),
                new GameTokenLoginObserver(activity, account.getType(), (code, msg) -> {
                    ActivityLogin.endLogin();
                    ToastUtil.show(msg);
                }), true);
    }
}
