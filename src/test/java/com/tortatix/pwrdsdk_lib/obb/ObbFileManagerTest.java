package com.tortatix.pwrdsdk_lib.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import sdk.base.lib.util.SpHelper;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.ObbFileStatus;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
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
import java.util.Set;
import java.util.TreeMap;

/**
 * getExternalFiles: the OBB files the account server lists for a key are compared with the files
 * in the app's OBB directory; a file matches only when it is there with the listed size.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbFileManagerTest {

    /** game_key in res/values/pwrdsdk_config.xml. */
    private static final String GAME_KEY = "test-game-key";

    private static final class Outcome implements IPwrdSdkAPICallback.IPwrdGetExternalFilesCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile List<ObbFileStatus> files;

        @Override
        public void noObbFileInGooglePlay() {
            events.add("none");
        }

        @Override
        public void onObbInfo(List<ObbFileStatus> obbFiles) {
            files = obbFiles;
            events.add("info");
        }

        @Override
        public void onFailed(int code) {
            events.add("failed:" + code);
        }
    }

    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private volatile String answer;
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            requests.add(parseForm(readAll(exchange.getRequestBody())));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pointUserDomainAtServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        resetUserDomains();
        SpHelper.putString("preference_param_game_main_domain", "");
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

    private void writeObb(String name, int size) throws IOException {
        File dir = activity.getObbDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void listedFilesAreMatchedAgainstTheObbDirectory() throws Exception {
        answer = "{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":{\"files\":["
                + "{\"fileName\":\"main.7.com.example.game.obb\",\"fileSize\":5,\"fileUrl\":\"https://files.example/main\"},"
                + "{\"fileName\":\"patch.7.com.example.game.obb\",\"fileSize\":9,\"fileUrl\":\"https://files.example/patch\"}]}}";
        writeObb("main.7.com.example.game.obb", 5);
        writeObb("patch.7.com.example.game.obb", 8);
        Outcome outcome = new Outcome();

        ObbFileManager.fetchObbFiles(activity, "cms-key-1", outcome);
        idleUntil(outcome.events);

        assertEquals(Collections.singletonList("info"), outcome.events);
        assertEquals(2, outcome.files.size());
        assertEquals("main.7.com.example.game.obb", outcome.files.get(0).getFileName());
        assertTrue(outcome.files.get(0).isMatching());
        // Present, but one byte short of the listed size.
        assertEquals("patch.7.com.example.game.obb", outcome.files.get(1).getFileName());
        assertFalse(outcome.files.get(1).isMatching());

        // The request: key and device id, signed like every account-server call.
        assertEquals(Collections.singletonList("/sdk/getObbFiles"), paths);
        Map<String, String> fields = new TreeMap<>(requests.get(0));
        assertEquals("cms-key-1", fields.get("key"));
        assertEquals(DeviceInfoUtil.getDeviceId(activity), fields.get("ndid"));
        assertEquals("1001", fields.get("appId"));
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (String value : fields.values()) {
            text.append(value);
        }
        assertEquals(md5(text + GAME_KEY), sign);
    }

    @Test
    public void anEmptyListMeansNoObbFiles() throws Exception {
        answer = "{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":{\"files\":[]}}";
        Outcome outcome = new Outcome();

        ObbFileManager.fetchObbFiles(activity, "cms-key-2", outcome);
        idleUntil(outcome.events);

        assertEquals(Collections.singletonList("none"), outcome.events);
    }

    @Test
    public void aServerErrorIsPassedOnWithItsCode() throws Exception {
        answer = "{\"code\":40004,\"message\":\"unknown key\",\"messageType\":\"\",\"result\":null}";
        Outcome outcome = new Outcome();

        ObbFileManager.fetchObbFiles(activity, "no-such-key", outcome);
        idleUntil(outcome.events);

        assertEquals(Collections.singletonList("failed:40004"), outcome.events);
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(key, value);
        }
        return fields;
    }
}
