package com.tortatix.pwrdsdk_login.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brimemex.pwm.R;

/**
 * The web login page: shows "headTitle" and loads "loginLoadUrl" in a WebView. When the page
 * navigates to the redirect URL, the activity finishes with RESULT_OK and that URL (query and
 * fragment included) in the "redirectUrl" extra, without loading it. The redirect URL is the load
 * URL's redirect_uri parameter (OAuth); a load URL without one ends at the first navigation to any
 * other URL.
 */
public class FragmentWebViewLogin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwrdsdk_login_fragment_web_view_login, container, false);
        final String loadUrl = getArguments().getString("loginLoadUrl");
        final String redirectUri = Uri.parse(loadUrl).getQueryParameter("redirect_uri");
        ((TextView) view.findViewById(R.id.pwrdsdk_login_head_title)).setText(getArguments().getString("headTitle"));
        WebView webView = view.findViewById(R.id.pwrdsdk_login_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (redirectUri != null ? !url.startsWith(redirectUri) : url.equals(loadUrl)) {
                    return false;
                }
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("redirectUrl", url));
                getActivity().finish();
                return true;
            }
        });
        webView.loadUrl(loadUrl);
        return view;
    }
}
