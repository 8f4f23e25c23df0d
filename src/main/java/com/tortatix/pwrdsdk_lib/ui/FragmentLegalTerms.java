package com.tortatix.pwrdsdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;

import sdk.base.lib.util.Logger;

/**
 * The legal terms the server says are not yet agreed (SdkSessionState.getPrivacyState). Agree:
 * the server is told, then the flow waiting for the terms goes on (LegalTermsCallback.onAgreed).
 * Disagree (or back) first shows the server's text on disagreeing; disagreeing again tells the
 * server and the game (IPwrdLoginCallback.onDisagreePrivacy).
 */
public class FragmentLegalTerms extends Fragment implements BaseFragmentActivity.BackHandler {

    /**
     * The flow that waits for the terms; kept in SdkSessionState by LoginAssistPlatform.
     */
    public interface LegalTermsCallback {
        void onAgreed();
    }

    private TextView content;
    private boolean showingDisagree;
    private boolean sent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_legal_terms, container, false);
        content = view.findViewById(R.id.pwrdsdk_ui_legal_content);
        PrivacyStateBean state = SdkSessionState.getInstance().getPrivacyState();
        content.setText(state == null ? "" : state.getPrivacyContent());
        view.findViewById(R.id.pwrdsdk_ui_legal_agree).setOnClickListener(v -> sendChoice(1));
        view.findViewById(R.id.pwrdsdk_ui_legal_disagree).setOnClickListener(v -> disagree());
        return view;
    }

    private void disagree() {
        if (!showingDisagree) {
            showingDisagree = true;
            PrivacyStateBean state = SdkSessionState.getInstance().getPrivacyState();
            content.setText(state == null ? "" : state.getPrivacyContentDisagree());
        } else {
            sendChoice(0);
        }
    }

    /**
     * The server is told the choice (agree 1 or 0); the screen closes when it has answered, and
     * the flow goes on whatever the answer.
     */
    private void sendChoice(final int agree) {
        if (sent) {
            return;
        }
        sent = true;
        final Activity activity = getActivity();
        LibApiRequests.notifyPrivacyRead(activity, agree, new GameObserver<Object>(activity) {
            @Override
            protected void onSuccess(Object result) {
                finish(activity, agree);
            }

            @Override
            protected void onError(int code, String msg) {
                Logger.error("---FragmentLegalTerms--- notifyPrivacyRead: " + code + " " + msg);
                finish(activity, agree);
            }

            @Override
            protected String setTag() {
                return activity.toString();
            }
        });
    }

    private static void finish(Activity activity, int agree) {
        activity.finish();
        if (agree == 1) {
            LegalTermsCallback callback = SdkSessionState.getInstance().getLegalTermsCallback();
            if (callback != null) {
                callback.onAgreed();
            }
        } else {
            IPwrdSdkAPICallback.IPwrdLoginCallback callback = SdkSessionState.getInstance().getLoginCallback();
            if (callback != null) {
                callback.onDisagreePrivacy();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        disagree();
        return true;
    }
}
