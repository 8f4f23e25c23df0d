/*
 * Robolectric tests for the web login screen. Each test starts the screen from an intent that
 * carries a load URL and a title. It then calls the screen's WebViewClient directly to decide
 * which navigations end the screen. An ending navigation finishes the activity with RESULT_OK and
 * hands back the full URL under "redirectUrl". One test covers a start URL with a redirect_uri
 * parameter and one covers a start URL without it.
 */
package com.tortatix.pwrdsdk_login.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brimemex.pwm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewLoginActivityTest {

    /**
     * Puts the URL and title under the two extra keys the screen reads and builds the intent
     * through getIntent with FragmentWebViewLogin as the page. setup() then runs the activity
     * through its start-up, so the title is shown and the URL loaded before a test looks.
     */
    private static ActivityController<WebViewLoginActivity> open(String loadUrl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("loginLoadUrl", loadUrl);
        bundle.putString("headTitle", title);
        Intent intent = WebViewLoginActivity.getIntent(RuntimeEnvironment.getApplication(), FragmentWebViewLogin.class, bundle);
        return Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup();
    }

    @Test
    public void oauthPageEndsOnItsRedirectUriWithTheWholeUrl() {
        // The redirect_uri parameter names the address that ends the login; later navigations are
        // compared against it.
        String loadUrl = "https://oauth.example.com/authorize?client_id=7&response_type=token"
                + "&redirect_uri=https://oauth.example.com/success.html";
        WebViewLoginActivity activity = open(loadUrl, "Sign in").get();
        WebView webView = activity.findViewById(R.id.pwrdsdk_login_web_view);
        TextView title = activity.findViewById(R.id.pwrdsdk_login_head_title);
        assertEquals("Sign in", title.getText().toString());
        assertEquals(loadUrl, shadowOf(webView).getLastLoadedUrl());

        // Calling shouldOverrideUrlLoading by hand stands in for a real navigation; true means the
        // screen took the URL over instead of loading it.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A step inside the login (another page of the provider) is loaded as usual.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://oauth.example.com/login?step=2"));
        assertFalse(activity.isFinishing());

        String redirect = "https://oauth.example.com/success.html#access_token=tok&x_mailru_vid=42";
        assertTrue(client.shouldOverrideUrlLoading(webView, redirect));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The fragment after '#' with access_token and x_mailru_vid is kept in the returned value,
        // not stripped.
        assertEquals(redirect, shadowOf(activity).getResultIntent().getStringExtra("redirectUrl"));
    }

    @Test
    public void pageWithoutRedirectUriEndsOnTheFirstOtherUrl() {
        String loadUrl = "https://portal.example.com/login/index.html";
        WebViewLoginActivity activity = open(loadUrl, "Portal").get();
        WebView webView = activity.findViewById(R.id.pwrdsdk_login_web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Without redirect_uri the start URL itself must not end the screen, or the login page
        // could never load.
        assertFalse(client.shouldOverrideUrlLoading(webView, loadUrl));
        assertFalse(activity.isFinishing());

        String redirect = "https://portal.example.com/done?id=7&fauth=f&login=neo";
        assertTrue(client.shouldOverrideUrlLoading(webView, redirect));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(redirect, shadowOf(activity).getResultIntent().getStringExtra("redirectUrl"));
    }
}
