/*
 * Runs the whole "mailru" login through ThirdLoginManager. The login starts the web screen for a
 * result, and the screen's ending URL is passed back through onActivityResult. The user-info call
 * then goes to a local server that logs each query and always names the same user. The first test
 * checks the account built from the token and server answer, and also the signed query. The second
 * checks that a cancelled result reaches the listener with no network call.
 */
package com.tortatix.pwrdsdk_login.mailru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.brimemex.pwm.R;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.pwrdsdk_login.LoginListener;
import com.tortatix.pwrdsdk_login.ThirdLoginManager;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.base.WebViewLoginActivity;
import com.tortatix.pwrdsdk_login.http.HttpClient;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MailRuLoginPlatformTest {

    private HttpServer server;
    /**
     * queries gets one decoded map per users.getInfo call. outcome gets one entry per listener
     * callback, so its size counts how often the listener answered.
     */
    private final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Object> outcome = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Turns each callback into an outcome entry: the Throwable on failure, the string "cancel", or
     * the ThirdLoginInfo on success.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLoginFail(Throwable throwable) {
            outcome.add(throwable);
        }

        @Override
        public void onLoginCancel() {
            outcome.add("cancel");
        }

        @Override
        public void onLoginSuccess(ThirdLoginInfo info) {
            outcome.add(info);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // users.getInfo answers a JSON array with the user the signed request names.
        server.createContext("/platform/api", exchange -> {
            Map<String, String> query = new HashMap<>();
            // Splits on the first '=' only, so a value containing '=' stays whole, and a name
            // without '=' maps to "". A request with no query would fail here.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            queries.add(query);
            // The nick and pic in the final account come only from this fixed answer.
            byte[] body = ("[{\"uid\":\"42\",\"nick\":\"nick-42\",\"pic\":\"https://example.com/42.png\"}]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Static setting read by HttpClient; it sends the platform's calls to this server instead
        // of their real host.
        HttpClient.setBaseUrl("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        HttpClient.setBaseUrl(null);
        server.stop(0);
    }

    /**
     * Each digest byte becomes two lowercase hex digits; %02x prints a negative byte unsigned, for
     * example -1 as "ff", giving 32 characters.
     */
    private static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The account arrives only after the HTTP call, so this loop runs pending main-looper tasks
     * and waits 10 ms per round. It stops once a callback lands or after 500 rounds, about five
     * seconds. An empty outcome then fails the size check.
     */
    private void idleUntilAnswered() throws InterruptedException {
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void webLoginThenSignedUserInfoGivesTheAccount() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String clientId = host.getString(R.string.mail_ru_client_id);
        String privateKey = host.getString(R.string.mail_ru_private_key);

        // The login must start an activity for result, not call back at once, so the started
        // intent can be read next.
        ThirdLoginManager.getInstance().login(host, "mailru", listener);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        assertEquals(WebViewLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The '&' after the id rules out a longer id that merely begins with the configured one.
        assertTrue(started.intent.getStringExtra("loginLoadUrl").contains("client_id=" + clientId + "&"));
        assertEquals(host.getString(R.string.global_lib_view_login_mail_ru_text), started.intent.getStringExtra("headTitle"));

        // The web screen reaches the OAuth redirect, which carries the token in its fragment.
        WebViewLoginActivity web = Robolectric.buildActivity(WebViewLoginActivity.class, started.intent).setup().get();
        WebView webView = web.findViewById(R.id.pwrdsdk_login_web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://connect.mail.ru/oauth/success.html#access_token=tok-1&token_type=bearer&x_mailru_vid=42");
        // Plays the host activity: the request code and the web screen's result go back to the
        // manager exactly as the screen set them.
        ThirdLoginManager.getInstance().onActivityResult(started.requestCode, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idleUntilAnswered();

        assertEquals(1, outcome.size());
        ThirdLoginInfo info = (ThirdLoginInfo) outcome.get(0);
        // Both the server's uid and x_mailru_vid in the fragment are 42 here, while the token can
        // only have come from the fragment.
        assertEquals("42", info.getThirdId());
        assertEquals("tok-1", info.getThirdToken());
        assertEquals("nick-42", info.getThirdName());
        assertEquals("https://example.com/42.png", info.getThirdAvatar());

        // The handler already URL-decoded these values. Sorted by name they run app_id, format,
        // method, secure, session_key; secure comes before session_key because 'c' precedes 's'.
        Map<String, String> query = queries.get(0);
        assertEquals("users.getInfo", query.get("method"));
        assertEquals(clientId, query.get("app_id"));
        assertEquals("tok-1", query.get("session_key"));
        assertEquals("0", query.get("secure"));
        assertEquals("json", query.get("format"));
        // Signature: md5 of uid, the parameters sorted by name without separators, then the private key.
        assertEquals(md5Hex("42app_id=" + clientId + "format=jsonmethod=users.getInfosecure=0session_key=tok-1" + privateKey),
                query.get("sig"));
    }

    @Test
    public void leavingTheWebScreenIsACancel() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdLoginManager.getInstance().login(host, "mailru", listener);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();

        // A cancelled result carries no intent; the manager must still answer through
        // onLoginCancel.
        ThirdLoginManager.getInstance().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);

        assertEquals(Collections.singletonList("cancel"), outcome);
        // No users.getInfo call may follow a cancel.
        assertTrue(queries.isEmpty());
    }
}
