/*
 * Tests the JS bridges the way a page's script calls them, by posting JSON with a callback name to
 * an interface the WebView exposes. The bridges are installed per test with a config that may
 * carry a host listener. The helper send() runs the main looper, then turns the last evaluated
 * answer(...) script back into JSON. The tests cover the error codes for bad input, relaying a
 * host's answer on "unityweb", and sending no answer when the callback name is empty.
 */
package com.tortatix.activity.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.manager.ErrorMessageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls the bridges as the page's script does, window.sdkweb.postMessage(json, "answer"), and
 * reads back the answer(...) call made on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private WebView webView;
    /**
     * Every action string the host listener received, in arrival order.
     */
    private final List<String> hostActions = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The error message manager is initialized with the application context before any bridge
        // exists.
        ErrorMessageManager.getInstance().init(context);
        webView = new WebView(context);
    }

    private void install(ActivitySDK.OnJsActionListener listener) {
        ActivityConfig config = new ActivityConfig.Builder().setOnJsActionListener(listener).build();
        // Installing makes both "sdkweb" and "unityweb" available as JavaScript interfaces on this
        // WebView, and the tests fetch each one by name.
        BaseJsBridge.install(webView, config);
    }

    /**
     * Returns null when nothing was evaluated. Otherwise it asserts the answer(...) shape and
     * parses the single string argument as a JSON object. Example: answer("{\"code\":-1}") becomes
     * {"code":-1}.
     */
    private JSONObject send(String bridge, String message) throws Exception {
        ((BaseJsBridge) shadowOf(webView).getJavascriptInterface(bridge)).postMessage(message, "answer");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        // The script itself serves as the failure message, so a wrong shape shows what was
        // produced.
        assertTrue(js, js.startsWith("answer(") && js.endsWith(")"));
        String text = new JSONArray("[" + js.substring("answer(".length(), js.length() - 1) + "]").getString(0);
        return new JSONObject(text);
    }

    @Test
    public void badJsonOnSdkwebAnswersMinusOne() throws Exception {
        install(null);

        // Input that is not parseable JSON is answered with code -1, not with an exception.
        assertEquals(-1, send("sdkweb", "{not json").getInt("code"));
    }

    @Test
    public void unknownFunctionOnSdkwebAnswersMinusOne() throws Exception {
        install(null);

        // A funcname that the bridge does not handle also gives -1.
        assertEquals(-1, send("sdkweb", "{\"funcname\":\"noSuchThing\"}").getInt("code"));
    }

    @Test
    public void unitywebHandsTheMessageToTheHostAndRelaysItsAnswer() throws Exception {
        install(new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String action, ResultCallBack callBack) {
                hostActions.add(action);
                // The listener calls back synchronously, and the bridge relays that JSON unchanged
                // to the page's callback.
                callBack.onResult("{\"code\":0,\"message\":\"success\",\"data\":\"u1\"}");
            }
        });
        String message = "{\"funcname\":\"getUserMes\"}";

        JSONObject answer = send("unityweb", message);

        assertEquals(1, hostActions.size());
        // The host receives the page's raw message string exactly as it was posted.
        assertEquals(message, hostActions.get(0));
        assertEquals(0, answer.getInt("code"));
        assertEquals("u1", answer.getString("data"));
    }

    @Test
    public void unitywebWithoutHostAnswersMinusFour() throws Exception {
        install(null);

        // Without a host listener, "unityweb" answers -4 instead of waiting.
        assertEquals(-4, send("unityweb", "{\"funcname\":\"gameAddCash\",\"data\":{}}").getInt("code"));
    }

    @Test
    public void sdkwebShareWithNothingToShareAnswersMinusTwoAndNeverReachesTheHost() throws Exception {
        install(new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String action, ResultCallBack callBack) {
                // This listener never calls back, so any answer in this test comes from the bridge
                // itself.
                hostActions.add(action);
            }
        });

        // A share whose url is not a URL is rejected with -2 before the host is asked.
        assertEquals(-2, send("sdkweb", "{\"funcname\":\"share\",\"url\":\"not a url\"}").getInt("code"));
        assertEquals(0, hostActions.size());
    }

    @Test
    public void noCallbackNameMeansNoAnswer() throws Exception {
        install(null);

        ((BaseJsBridge) shadowOf(webView).getJavascriptInterface("sdkweb")).postMessage("{}", "");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
