package com.tortatix.pwrdsdk_lib.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

/**
 * A web page under a title bar with a close button. "webview_show_type" 1002 is the terms of
 * service, at the terms URL of the server config (SdkSessionState.getTermsUrl). Back goes back
 * in the page, then closes; it cancels no login.
 */
public class FragmentTitleWebView extends Fragment implements BaseFragmentActivity.BackHandler {

    private static final int TYPE_TERMS = 1002;

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_ui_fragment_title_web_view, container, false);
        webView = view.findViewById(R.id.pwrdsdk_ui_web_view);
        webView.setWebViewClient(new WebViewClient());
        view.findViewById(R.id.pwrdsdk_ui_web_close).setOnClickListener(v -> getActivity().finish());
        if (getArguments() != null && getArguments().getInt("webview_show_type") == TYPE_TERMS) {
            ((TextView) view.findViewById(R.id.pwrdsdk_ui_web_title)).setText(R.string.pwrdsdk_ui_terms_title);
            webView.loadUrl(SdkSessionState.getInstance().getTermsUrl());
        }
        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
        return true;
    }
}
