/*
 * Shows the contract text and turns a button press or back into one answer for a static listener,
 * which is set from outside before the screen opens. choose() does the storing, closing and
 * notifying for all three ways out. The remember flag separates a real choice, made with a button,
 * from back.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import sdk.base.lib.util.SpHelper;

/**
 * The push-notification terms of the server config (SdkSessionState.getPushContract). Allow or
 * not is stored (preference_param_push_terms) and the question is not asked again
 * (preference_param_show_push_terms false); back answers "not allowed" for now and stores
 * nothing, so it is asked again next time.
 */
public class FragmentNotificationAgreeHint extends Fragment implements BaseFragmentActivity.BackHandler {

    public interface AgreeStateListener {
        void onAgreed();

        void onDisagreed();
    }

    /**
     * Static, so it outlives any one fragment and holds one listener at a time. A later set
     * replaces an earlier one, and choose() clears it after answering.
     */
    private static AgreeStateListener agreeStateListener;

    public static void setAgreeStateListener(AgreeStateListener listener) {
        agreeStateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_notification_agree_hint, container, false);
        ((TextView) view.findViewById(R.id.pwrdsdk_ui_push_content)).setText(SdkSessionState.getInstance().getPushContract());
        view.findViewById(R.id.pwrdsdk_ui_push_agree).setOnClickListener(v -> choose(true, true));
        view.findViewById(R.id.pwrdsdk_ui_push_disagree).setOnClickListener(v -> choose(false, true));
        return view;
    }

    private void choose(boolean agreed, boolean remember) {
        // Only back passes false, so nothing is stored and the show flag keeps its old value.
        if (remember) {
            SpHelper.putValue("preference_param_show_push_terms", Boolean.FALSE);
            SpHelper.putValue("preference_param_push_terms", agreed);
        }
        getActivity().finish();
        // Copied and cleared before notifying, so a second choose(), such as back after a button,
        // reports to no one.
        AgreeStateListener listener = agreeStateListener;
        agreeStateListener = null;
        if (listener != null) {
            if (agreed) {
                listener.onAgreed();
            } else {
                listener.onDisagreed();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        choose(false, false);
        return true;
    }
}
