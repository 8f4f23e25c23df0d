package com.tortatix.pwrdsdk_lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import sdk.base.lib.net.observer.TypedResponseObserver;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.tortatix.pwrdsdk_lib.bean.KgBean;
import com.tortatix.pwrdsdk_lib.bean.TranslateBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What LibApiRequests puts on the wire: a form POST to sdk/<name> on the current user domain,
 * signed with MD5(values sorted by key + game_key).
 */
@RunWith(RobolectricTestRunner.class)
public class LibApiRequestsTest {

    /** game_key in res/values/pwrdsdk_config.xml. */
    private static final String GAME_KEY = "test-game-key";

    private static final class Seen {
        final String method;
        final String path;
        final Map<String, String> headers;
        final Map<String, String> fields;

        Seen(String method, String path, Map<String, String> headers, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.fields = fields;
        }
    }

    private final List<Seen> seen = Collections.synchronizedList(new ArrayList<Seen>());
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String path = exchange.getRequestURI().getPath();
            seen.add(new Seen(exchange.getRequestMethod(), path, headers, parseForm(readAll(exchange.getRequestBody()))));
            String answer = path.startsWith("/sdk/")
                    ? "{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":{\"kgLog\":0}}"
                    : "{\"data\":{\"translations\":[{\"translatedText\":\"hola\"}]}}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        resetUserDomains();
        SpHelper.putString("preference_param_game_main_domain", "");
        DomainUtils.setTranslateUrl(null);
        SdkSessionState.getInstance().setExtraParams(null);
        SdkSessionState.getInstance().setBindCode(null);
    }

    private String serverUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    /** Forgets the user domains DomainUtils has loaded (other tests may have loaded some). */
    @SuppressWarnings("unchecked")
    private static void resetUserDomains() throws Exception {
        Field domains = DomainUtils.class.getDeclaredField("sDomains");
        domains.setAccessible(true);
        ((Set<String>) domains.get(null)).clear();
        Field index = DomainUtils.class.getDeclaredField("sIndex");
        index.setAccessible(true);
        index.setInt(null, 0);
    }

    /** As DomainConfigApi.setGameDomains stores the game's main domain. */
    private void pointUserDomainAtServer() throws Exception {
        resetUserDomains();
        SpHelper.putString("preference_param_game_main_domain", DeviceInfoUtil.encryptWithDeviceKey(serverUrl()));
    }

    private static void idleUntil(List<?> received) throws InterruptedException {
        for (int i = 0; i < 1000 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void aCallIsASignedFormPostToTheUserDomain() throws Exception {
        pointUserDomainAtServer();
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        long before = System.currentTimeMillis() / 1000L + SpHelper.getLong("preference_param_time_d_value");
        LibApiRequests.fetchKg(context, new GameObserver<KgBean>(context) {
            @Override
            protected void onSuccess(KgBean bean) {
                received.add("success:" + bean.getKgLog());
            }

            @Override
            protected void onError(int code, String msg) {
                received.add("error:" + code + ":" + msg);
            }

            @Override
            protected String setTag() {
                return "LibApiRequestsTest";
            }
        });
        idleUntil(received);
        long after = System.currentTimeMillis() / 1000L + SpHelper.getLong("preference_param_time_d_value");

        assertEquals(Collections.singletonList("success:0"), received);
        assertEquals(1, seen.size());
        Seen request = seen.get(0);
        assertEquals("POST", request.method);
        assertEquals("/sdk/getKg", request.path);
        assertTrue(request.headers.get("content-type").startsWith("application/x-www-form-urlencoded"));
        // The routing header stays inside the client; the client info header goes out.
        assertFalse(request.headers.containsKey("tag_group"));
        String clientData = new String(Base64.decode(request.headers.get("x-client-data"), Base64.NO_WRAP),
                StandardCharsets.UTF_8);
        assertTrue(clientData, clientData.contains("\"platform\":\"android\""));

        Map<String, String> fields = new TreeMap<>(request.fields);
        assertEquals("1001", fields.get("appId"));
        long timestamp = Long.parseLong(fields.get("timestamp"));
        assertTrue(timestamp >= before && timestamp <= after);
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (String value : fields.values()) {
            text.append(value);
        }
        assertEquals(md5(text + GAME_KEY), sign);
    }

    @Test
    public void signHashesTheValuesInKeyOrderThenTheGameKey() throws Exception {
        Method sign = LibApiRequests.class.getDeclaredMethod("sign", Context.class, Map.class);
        sign.setAccessible(true);
        Context context = RuntimeEnvironment.getApplication();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "7");
        params.put("appId", "a1");
        params.put("timestamp", "100");
        assertEquals(md5("a1" + "100" + "7" + GAME_KEY), sign.invoke(null, context, params));

        // Keys are compared as Java strings (upper case before lower case); null counts as "".
        Map<String, String> mixed = new HashMap<>();
        mixed.put("b", "2");
        mixed.put("Z", "1");
        mixed.put("a", null);
        assertEquals(md5("1" + "" + "2" + GAME_KEY), sign.invoke(null, context, mixed));
    }

    @Test
    public void translateGoesToTheSetAddressUnsigned() throws Exception {
        DomainUtils.setTranslateUrl(serverUrl() + "/language/translate/v2");
        SdkSessionState.getInstance().setExtraParams(new HashMap<String, String>());
        SdkSessionState.getInstance().setBindCode("translate-key");
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        LibApiRequests.translate(RuntimeEnvironment.getApplication(), "hello", new TypedResponseObserver<TranslateBean>() {
            @Override
            protected String setTag() {
                return "LibApiRequestsTest";
            }

            @Override
            protected void onFail(String msg) {
                received.add("fail:" + msg);
            }

            @Override
            protected void onSuccess(TranslateBean bean) {
                received.add(bean.getData().getTranslations().get(0).getTranslatedText());
            }
        });
        idleUntil(received);

        assertEquals(Collections.singletonList("hola"), received);
        Seen request = seen.get(0);
        assertEquals("/language/translate/v2", request.path);
        assertEquals("hello", request.fields.get("q"));
        assertEquals("text", request.fields.get("format"));
        assertEquals("en", request.fields.get("target"));
        assertEquals("translate-key", request.fields.get("key"));
        assertFalse(request.fields.containsKey("sign"));
        // Without a setting the call keeps its own address.
        DomainUtils.setTranslateUrl(null);
        assertEquals("https://translation.example/v2", DomainUtils.getTranslateUrl("https://translation.example/v2"));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new HashMap<>();
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
