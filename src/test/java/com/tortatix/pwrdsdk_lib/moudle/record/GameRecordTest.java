package com.tortatix.pwrdsdk_lib.moudle.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.core.EventReporter;
import com.tortatix.dfga.sdk.service.ServiceType;
import com.tortatix.pwrdsdk_lib.account.TrackEventApi;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Role and ad events from the game-facing API through GameRecord: role events reach a log server
 * (JDK http server on 127.0.0.1) through the analytics platform, ad events reach the AppsFlyer
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest {

    private HttpServer server;
    /** "eventKey ext" of every event posted to /log/client. */
    private final List<String> uploaded = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The game-record task reports the app's version name as its task version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            if ("/log/client".equals(exchange.getRequestURI().getPath())) {
                for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject();
                    JsonElement ext = event.get("ext");
                    uploaded.add(event.get("eventKey").getAsString() + " "
                            + (ext == null || ext.isJsonNull() ? "" : ext.getAsString()));
                }
            }
            byte[] answer = "{\"Result\":1,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // No back-off left over from uploads that failed in other tests.
        EventReporter.getInstance().onUploadSucceeded();

        SdkSessionState.getInstance().getDomainConfig().setDfgaDomainConfig(new GameDomainConfig.DfgaDomainConfig(
                "http://127.0.0.1:" + server.getAddress().getPort(), null));
        SdkSessionState.getInstance().updateUserInfo(
                new Gson().fromJson("{\"uid\":\"u100\",\"token\":\"t100\"}", LoginBean.class));
        SdkSessionState.getInstance().setLoginSuccess(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
        SdkSessionState.getInstance().clearInstance();
    }

    @Test
    public void roleCreateIsUploadedToTheLogServerAndTheTimerRecordsTheRoleLoginAgain() throws Exception {
        // What SdkInitializer.init waits for, then the game-record task it starts.
        List<String> started = new ArrayList<>();
        GameRecord.getEventStore().initAnalytics(started::add);
        GameRecord.getRecorder().init(app, started::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, started.size());

        TrackEventApi.trackRoleCreate(app, "r1", "s1", "0", "12", "10.0.0.8", "7001");
        new RoleLoginRecordReceiver().onReceive(app, new Intent());

        long deadline = System.currentTimeMillis() + 20000;
        while (!roleEventsUploaded() && System.currentTimeMillis() < deadline) {
            // Stored events go out 2 s after they are stored; asking again only makes that sooner.
            DfgaPlatform.getInstance().enqueueRequest(ServiceType.CLIENT);
            Thread.sleep(500);
        }
        assertTrue("uploaded: " + uploaded, roleEventsUploaded());
    }

    /** Create_role and the role login of uid u100, then the timer's login marked "auto". */
    private boolean roleEventsUploaded() {
        return has("Create_role", "\"uid\":\"u100\"") && has("roleLoginSDK", "\"roleid\":\"r1\"")
                && has("roleLoginSDK", "\"auto\":\"1\"");
    }

    @Test
    public void adEventReachesAppsFlyer() {
        GameRecord.getDataStore().initAdSdk();
        HashMap<String, Object> values = new HashMap<>();
        values.put("stage", "3");

        TrackEventApi.trackAdEvent("Tutorial_done", values);

        String last = AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1);
        assertTrue(last, last.startsWith("af_Tutorial_done {stage=3, versionCode="));
    }

    private boolean has(String eventKey, String extPart) {
        for (String line : uploaded) {
            if (line.startsWith(eventKey + " ") && line.contains(extPart)) {
                return true;
            }
        }
        return false;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
