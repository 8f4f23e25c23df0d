package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

/**
 * Shown when a stored token was refused (20001) during the SDK's own login. "login_type" is the
 * type of that account: a third-party account can log in with its platform again; any account can
 * go to the login screen.
 */
public class FragmentTokenErrorUI extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_token_error, container, false);
        final int loginType = getArguments() == null ? 0 : getArguments().getInt("login_type");
        Button again = view.findViewById(R.id.pwrdsdk_ui_token_error_again);
        if (loginType == ConvertUtil.LOGIN_TYPE_GUEST) {
            // A guest has no other way back into the same account.
            again.setVisibility(View.GONE);
        } else {
            again.setText(getString(R.string.pwrdsdk_ui_token_error_again, ConvertUtil.getThirdTypeName(loginType)));
            again.setOnClickListener(v -> {
                if (ActivityLogin.beginLogin()) {
                    LoginApi.thirdLoginByGame(getActivity(), ConvertUtil.toLoginChannel(loginType), true);
                }
            });
        }
        view.findViewById(R.id.pwrdsdk_ui_token_error_other).setOnClickListener(v ->
                ((BaseFragmentActivity) getActivity()).showFragment(FragmentLogin.class, null, true));
        return view;
    }
}
