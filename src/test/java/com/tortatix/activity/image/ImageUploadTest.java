/*
 * Drives the page's "uploadImg" call from start to finish through the "sdkweb" bridge of the SDK's
 * web dialog. A local HTTP server records the upload's raw body and X-Client-Data header and
 * replies with fixed JSON. Setup grants storage permissions and initializes the SDK with one sign
 * key and one header. The test writes a PNG, opens the dialog, posts the message, and runs the
 * main looper until the WebView has evaluated its answer. It then checks the answer, the multipart
 * file part, the header, and that the sent sign matches one recomputed from the received fields.
 */
package com.tortatix.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.jsbridge.BaseJsBridge;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.activity.utils.SignUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "uploadImg" from the page: the image at imagePath is shrunk and posted as multipart with the
 * page's params signed by the config's key; the server's body is the page's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    private HttpServer server;
    /**
     * Volatile because the server handler writes these fields on its own thread, while the test
     * thread reads them after polling.
     */
    private volatile String received;
    private volatile String clientData;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Binds to the loopback address on port 0, so the system picks a free port. The test reads
        // that port back when it builds the upload URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            // ISO-8859-1 maps every byte to exactly one char, so the binary PNG part cannot break
            // decoding and the text fields stay readable for the regex in field().
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            clientData = exchange.getRequestHeaders().getFirst("X-Client-Data");
            byte[] answer = "{\"code\":0,\"url\":\"stored\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permissions are granted before any dialog opens, so reading the file at imagePath
        // does not meet a permission check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sign key "1001" maps to "gamekey". The message's signKey "1001" therefore selects
        // "gamekey", which the final assertion uses to recompute the sign.
        ActivitySDK.getInstance().init(new ActivityConfig.Builder()
                .addSignInfo("1001", "gamekey")
                .addHeadInfo("X-Client-Data", "eyJhcHBJZCI6IjEwMDEifQ==")
                .build());
    }

    @After
    public void tearDown() {
        // Releases the SDK singleton so the next test can init it afresh. The idle then runs any
        // main-thread work the release posted.
        ActivitySDK.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
    }

    /**
     * Depth-first search over the view tree that returns the first WebView found, or null when the
     * tree has none.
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

    private static String field(String body, String name) {
        // Matches the part header line for the given name, skips any further header lines, then
        // the blank line, and captures the value up to the next CRLF. For example,
        // name="roleId"\r\n\r\nr1\r\n yields r1. A value that itself contains CR or LF is not
        // captured.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void uploadsTheShrunkImageWithSignedParamsAndAnswersWithTheServerBody() throws Exception {
        File image = new File(activity.getCacheDir(), "picked.png");
        // At 400x200 the image is larger than the 100x100 limit in the message, so the shrinking
        // path is taken.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page at this URL is never needed, because the test calls the bridge object directly.
        ActivitySDK.getInstance().showWMWebViewWithUrl(activity, "http://127.0.0.1:1/page.html");
        // Idling lets the dialog's fragment transaction commit, so the lookup by tag below finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityDialog dialog = (ActivityDialog) activity.getFragmentManager().findFragmentByTag("pw_act_dialog");
        WebView webView = findWebView(dialog.getView());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        // maxWidth, maxHeight and quality go as strings, and params is a nested object. signKey
        // picks the sign info registered in setUp.
        JSONObject message = new JSONObject()
                .put("funcname", "uploadImg").put("url", url).put("fieldName", "file")
                .put("imagePath", image.getAbsolutePath()).put("maxWidth", "100").put("maxHeight", "100")
                .put("quality", "70").put("params", new JSONObject().put("roleId", "r1"))
                .put("signKey", "1001").put("appId", "1001");

        ((BaseJsBridge) shadowOf(webView).getJavascriptInterface("sdkweb")).postMessage(message.toString(), "answer");
        // Polls for up to 10 seconds, idling the main looper each round. The upload runs off the
        // main thread and posts its answer back to it.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(webView).getLastEvaluatedJavascript() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(js);
        // The evaluated script has the form answer(<JSON string literal>). Wrapping the argument
        // in [ ] lets JSONArray parse the literal and undo its escaping, so
        // answer("{\"url\":\"stored\"}") gives the string {"url":"stored"}.
        String answer = new JSONArray("[" + js.substring("answer(".length(), js.length() - 1) + "]").getString(0);
        assertEquals("stored", new JSONObject(answer).getString("url"));
        assertNotNull(received);
        assertTrue(received.contains("name=\"file\"; filename="));
        assertEquals("eyJhcHBJZCI6IjEwMDEifQ==", clientData);
        // The sign is recomputed over exactly roleId, appId and t as received, keyed with
        // "gamekey". It must equal the sign field the client sent.
        Map<String, String> params = new HashMap<>();
        params.put("roleId", field(received, "roleId"));
        params.put("appId", field(received, "appId"));
        params.put("t", field(received, "t"));
        assertEquals("r1", params.get("roleId"));
        assertEquals("1001", params.get("appId"));
        assertEquals(SignUtils.generateSign(params, "gamekey"), field(received, "sign"));
    }
}
