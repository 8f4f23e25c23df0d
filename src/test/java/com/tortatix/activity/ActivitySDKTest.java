/*
 * These Robolectric tests cover ActivitySDK showing web pages in an ActivityDialog fragment tagged
 * pw_act_dialog. setUp builds a real Activity and initialises the SDK with one extra header and a
 * close listener that counts into closes. tearDown releases the SDK and drains the main looper, so
 * the next test starts with no dialog. Each test opens a page with showWMWebViewWithUrl, idles the
 * main looper, then inspects the WebView found by walking the dialog's view.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortatix.activity.jsbridge.BaseJsBridge;
import com.tortatix.activity.ui.ActivityDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.base.lib.util.CodecUtils;

@RunWith(RobolectricTestRunner.class)
public class ActivitySDKTest {

    private Activity activity;
    /**
     * JUnit makes a fresh test instance for each test, so this count starts at 0 every time.
     */
    private int closes;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The header value is already Base64 through CodecUtils.encode, and the first test checks
        // that it reaches the WebView unchanged.
        ActivitySDK.getInstance().init(new ActivityConfig.Builder()
                .addHeadInfo("X-Client-Data", CodecUtils.encode("{\"appId\":\"1001\"}"))
                .setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
                    @Override
                    public void onWebClose() {
                        closes++;
                    }
                })
                .build());
    }

    @After
    public void tearDown() {
        ActivitySDK.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityDialog dialog() {
        // This gives null once the fragment has been removed, which the close tests rely on.
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("pw_act_dialog");
    }

    /**
     * The walk is depth-first and returns the first WebView it meets, so a later one in the tree
     * is never reached.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void encodedTemplateUrlOpensThePageWithTheHeaderAsGivenAndNoBar() {
        String page = "http://127.0.0.1:8080/activity/1.html?id=1";
        // The URL goes in as URL-safe Base64 from CodecUtils.encrypt; the assertions show the SDK
        // decodes it back to the plain page before loading it.
        ActivitySDK.getInstance().showWMWebViewWithUrl(activity, CodecUtils.encrypt(page));
        // Idling runs the work the call queued on the main looper; the asserts below hold only
        // after it.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(dialog());
        assertTrue(dialog().isShowing());
        WebView webView = findWebView(dialog().getView());
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals(CodecUtils.encode("{\"appId\":\"1001\"}"),
                shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Client-Data"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("sdkweb"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("unityweb"));
        // The navigation bar is the first child of the dialog's view.
        assertEquals(View.GONE, ((ViewGroup) dialog().getView()).getChildAt(0).getVisibility());
    }

    @Test
    public void barStyleShowsTheBarAndClosingTellsTheHostOnce() {
        // Base64.DEFAULT adds a trailing newline, and Uri.encode escapes it along with any plus,
        // slash or equals sign, so the value survives as a query parameter.
        String barStyle = Base64.encodeToString("{\"barState\":\"1\"}".getBytes(), Base64.DEFAULT);
        String page = "http://127.0.0.1:8080/survey.html?barStyle=" + Uri.encode(barStyle);
        ActivitySDK.getInstance().showWMWebViewWithUrl(activity, page);
        shadowOf(Looper.getMainLooper()).idle();

        // With barState 1 the bar is visible, whereas the first test, with no barStyle, leaves it
        // GONE.
        assertEquals(View.VISIBLE, ((ViewGroup) dialog().getView()).getChildAt(0).getVisibility());

        // A close started by the host still fires onWebClose.
        ActivitySDK.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, closes);
        assertEquals(null, dialog());
    }

    @Test
    public void thePagesOwnCloseClosesTheDialogAndTellsTheHostOnce() {
        ActivitySDK.getInstance().showWMWebViewWithUrl(activity, "http://127.0.0.1:8080/activity/2.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(dialog().getView());

        ((BaseJsBridge) shadowOf(webView).getJavascriptInterface("unityweb")).postMessage("{\"funcname\":\"close\"}", "answer");
        // The close message sent through the unityweb bridge takes effect only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // There is exactly one report, even though the close started in the page rather than in
        // the host.
        assertEquals(1, closes);
        assertEquals(null, dialog());
    }
}
