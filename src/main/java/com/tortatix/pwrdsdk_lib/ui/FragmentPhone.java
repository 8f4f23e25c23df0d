/*
 * One screen serves both login and binding; only the title, the button text and the final request
 * differ. The country list is fetched when the view is built, and the spinner's selected position
 * indexes countryCodes to find the code sent with every request. A successful submit and a cancel
 * both take the listener from the session and clear it before finishing. Request errors only toast
 * the server's message, so the screen stays open and the listener stays set for a retry.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.bean.CountryCodeBean;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.core.FileCache;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.utils.FileCacheUtil;

import java.util.ArrayList;
import java.util.List;

import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ToastUtil;

/**
 * Phone number login ("fragment_phone_login_key" true: phoneLogin) or binding the logged-in
 * account to a phone number (false: bindPhone), with an SMS code. The country codes come from the
 * server, or from the last list kept in the file cache when the server cannot be reached. The
 * result goes to the PhoneResultListener kept in SdkSessionState: onSuccess with the server's
 * account, or onCancel on cancel/back.
 */
public class FragmentPhone extends Fragment implements BaseFragmentActivity.BackHandler {

    public interface PhoneResultListener {
        void onCancel();

        void onSuccess(LoginBean loginBean);
    }

    /**
     * Parallel to the spinner rows: row i shows entry i. It is empty until a list arrives, and it
     * is replaced as a whole in showCountryCodes.
     */
    private final List<CountryCodeBean.CountryCode> countryCodes = new ArrayList<>();
    private Spinner country;
    private EditText number;
    private EditText smsCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_phone, container, false);
        // No arguments or no key gives false, which is bind mode.
        final boolean isLogin = getArguments() != null && getArguments().getBoolean("fragment_phone_login_key");
        ((TextView) view.findViewById(R.id.pwrdsdk_ui_phone_title)).setText(
                isLogin ? R.string.pwrdsdk_ui_phone_title_login : R.string.pwrdsdk_ui_phone_title_bind);
        country = view.findViewById(R.id.pwrdsdk_ui_phone_country);
        number = view.findViewById(R.id.pwrdsdk_ui_phone_number);
        smsCode = view.findViewById(R.id.pwrdsdk_ui_phone_code);
        TextView submit = view.findViewById(R.id.pwrdsdk_ui_phone_submit);
        submit.setText(isLogin ? R.string.pwrdsdk_ui_phone_login : R.string.pwrdsdk_ui_phone_bind);
        submit.setOnClickListener(v -> submit(isLogin));
        view.findViewById(R.id.pwrdsdk_ui_phone_send_code).setOnClickListener(v -> sendCode());
        view.findViewById(R.id.pwrdsdk_ui_phone_cancel).setOnClickListener(v -> cancel());
        // Runs after the views are assigned, because the callbacks fill the country spinner.
        loadCountryCodes();
        return view;
    }

    private void loadCountryCodes() {
        final Activity activity = getActivity();
        LibApiRequests.fetchPhoneCountryCodes(activity, new GameObserver<CountryCodeBean>(activity) {
            @Override
            protected void onSuccess(CountryCodeBean bean) {
                // The server's list is cached before it is shown, so a later failed fetch can fall
                // back to it.
                FileCache.getInstance().saveCountryCode(activity, bean);
                showCountryCodes(bean);
            }

            @Override
            protected void onError(int code, String msg) {
                Logger.error("---FragmentPhone--- country codes: " + code + " " + msg);
                // If the cache also fails, the spinner stays empty and countryCode() gives "" to
                // every request.
                FileCache.getInstance().loadCountryCode(activity, new FileCacheUtil.LoadCallback<CountryCodeBean>() {
                    @Override
                    public void onSuccess(CountryCodeBean bean) {
                        showCountryCodes(bean);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        Logger.error("---FragmentPhone--- no cached country codes");
                    }
                });
            }

            @Override
            protected String setTag() {
                return activity.toString();
            }
        });
    }

    private void showCountryCodes(CountryCodeBean bean) {
        // The reply can arrive after the fragment is detached, and getString needs an attached
        // fragment. A null bean or list leaves the current spinner as it is.
        if (!isAdded() || bean == null || bean.getCountryCodes() == null) {
            return;
        }
        // Replacing rather than appending keeps the list positions in step with the adapter rows
        // built below.
        countryCodes.clear();
        countryCodes.addAll(bean.getCountryCodes());
        List<String> rows = new ArrayList<>();
        for (CountryCodeBean.CountryCode code : countryCodes) {
            rows.add(getString(R.string.pwrdsdk_ui_phone_country_row, code.getCountry(), code.getCountryCode()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(adapter);
    }

    private String countryCode() {
        int position = country.getSelectedItemPosition();
        // Spinner gives -1 when nothing is selected. For example, with an empty list the position
        // is -1, which fails the range check and yields "".
        return position >= 0 && position < countryCodes.size() ? countryCodes.get(position).getCountryCode() : "";
    }

    private void sendCode() {
        final Activity activity = getActivity();
        // A successful reply only shows a toast; the user types the received code into smsCode and
        // then submits.
        LibApiRequests.requestSmsCode(activity, number.getText().toString(), countryCode(), new GameObserver<Object>(activity) {
            @Override
            protected void onSuccess(Object result) {
                ToastUtil.show(activity.getString(R.string.pwrdsdk_ui_phone_code_sent));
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

    private void submit(boolean isLogin) {
        final Activity activity = getActivity();
        GameObserver<LoginBean> observer = new GameObserver<LoginBean>(activity) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                // Same take-and-clear as cancel(), so the listener hears once. On error it is left
                // set for another attempt.
                PhoneResultListener listener = SdkSessionState.getInstance().getPhoneResultListener();
                SdkSessionState.getInstance().clearPhoneResultListener();
                // Uses the activity captured when the request was made, not getActivity() at reply
                // time.
                activity.finish();
                if (listener != null) {
                    listener.onSuccess(loginBean);
                }
            }

            @Override
            protected void onError(int code, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            protected String setTag() {
                return activity.toString();
            }
        };
        String phone = number.getText().toString();
        String code = smsCode.getText().toString();
        if (isLogin) {
            LibApiRequests.phoneLogin(activity, phone, countryCode(), code, observer);
        } else {
            // Binding sends the session's uid and token; with no user in the session both are "",
            // and the server's answer decides.
            UserInfo user = SdkSessionState.getInstance().getUserInfo();
            LibApiRequests.bindPhone(activity, user == null ? "" : user.getUid(), user == null ? "" : user.getToken(),
                    phone, countryCode(), code, observer);
        }
    }

    /**
     * Back ends here too, so both routes clear the listener before the activity finishes and
     * report onCancel only when a listener was set.
     */
    private void cancel() {
        PhoneResultListener listener = SdkSessionState.getInstance().getPhoneResultListener();
        SdkSessionState.getInstance().clearPhoneResultListener();
        getActivity().finish();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        cancel();
        return true;
    }
}
