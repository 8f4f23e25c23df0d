/*
 * Tests how EventUploader treats the reply to an upload of a stored batch. Each test clears the
 * event database, stores a few events, and points the uploader at a local server. The server
 * records each method, path and body, and answers with a status and reply the test can change. The
 * checks cover which events stay stored after a full accept, partial retry, stop list, other
 * Result values, an HTTP error, and an unreadable reply. They also check that client and monitor
 * events are uploaded and deleted separately.
 */
package com.tortatix.dfga.sdk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.config.ReportSwitch;
import com.tortatix.dfga.sdk.db.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

    private HttpServer server;
    /**
     * Synchronized because the server handler adds to these lists on its own thread.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so that a status or reply set by a test is seen by the handler thread when it
     * answers.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"Result\":1,\"msg\":\"ok\"}";
    private Context context;
    private String baseUrl;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // A cutoff of Long.MAX_VALUE lies after every stored timestamp, so each test starts from
        // an empty event table.
        EventDatabase.getInstance().deleteEventsBefore(context, Long.MAX_VALUE);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context is bound to "/", so every path reaches this handler and is recorded with its
        // method.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The stop list set by one test is cleared here so it cannot change later tests.
        ReportSwitch.getInstance().setStoppedTypes(null);
    }

    @Test
    public void resultOneDeletesTheWholeBatch() {
        store("1", "t1");
        store("3", "t2");

        // The boolean chooses the client batch, matching storedTokens(true). A reply of Result 1
        // with no retry list counts as fully accepted and returns true.
        assertTrue(EventUploader.getInstance().upload(context, true, baseUrl + EventUploader.CLIENT_PATH));

        assertEquals(Collections.emptySet(), storedTokens(true));
        assertEquals(Arrays.asList("POST /log/client"), requests);
        JsonObject body = JsonParser.parseString(bodies.get(0)).getAsJsonObject();
        assertTrue(body.getAsJsonObject("device").has("sdk"));
        // Both stored events go in one request's "events" array.
        JsonArray events = body.getAsJsonArray("events");
        assertEquals(2, events.size());
        Set<String> sent = new HashSet<String>();
        for (int i = 0; i < events.size(); i++) {
            JsonObject event = events.get(i).getAsJsonObject();
            assertEquals("4", event.get("taskId").getAsString());
            // Each event is sent with its token but without the database row id.
            assertFalse(event.has("id"));
            sent.add(event.get("token").getAsString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("t1", "t2")), sent);
    }

    @Test
    public void retryTokensStayStoredAndStopSetsTheSwitch() {
        store("1", "t1");
        store("1", "t2");
        store("1", "t3");
        // t2 is listed for retry, and "2" is in the list of stopped types.
        reply = "{\"Result\":1,\"msg\":\"ok\",\"data\":{\"retry\":[\"t2\"],\"stop\":[\"2\"]}}";

        assertFalse(EventUploader.getInstance().upload(context, true, baseUrl + EventUploader.CLIENT_PATH));

        // Only the retried token is kept; t1 and t3 were accepted and deleted.
        assertEquals(Collections.singleton("t2"), storedTokens(true));
        // A batch not wholly taken ends the run; the rest waits for the next upload.
        assertEquals(1, requests.size());
        // The stop list entry "2" sets only the type-two switch.
        assertTrue(ReportSwitch.getInstance().isTypeTwoStopped(context));
        assertFalse(ReportSwitch.getInstance().isTypeOneStopped(context));
    }

    @Test
    public void anotherResultDeletesNothing() {
        store("1", "t1");
        store("1", "t2");
        reply = "{\"Result\":0,\"msg\":\"busy\"}";

        // Any Result other than 1 makes the upload return false and keeps the whole batch.
        assertFalse(EventUploader.getInstance().upload(context, true, baseUrl + EventUploader.CLIENT_PATH));

        assertEquals(new HashSet<String>(Arrays.asList("t1", "t2")), storedTokens(true));
    }

    @Test
    public void httpErrorOrUnreadableReplyDeletesNothing() {
        store("1", "t1");
        status = 500;
        // A 500 status fails the upload and deletes nothing.
        assertFalse(EventUploader.getInstance().upload(context, true, baseUrl + EventUploader.CLIENT_PATH));
        assertEquals(Collections.singleton("t1"), storedTokens(true));

        status = 200;
        reply = "<html>not json</html>";
        // A 200 reply that is not JSON is treated the same way as the 500.
        assertFalse(EventUploader.getInstance().upload(context, true, baseUrl + EventUploader.CLIENT_PATH));
        assertEquals(Collections.singleton("t1"), storedTokens(true));
    }

    @Test
    public void clientUploadLeavesMonitorEventsForTheMonitorUpload() {
        // The test expects the type-2 event in the client batch and the type-4 event in the
        // monitor batch.
        store("2", "c1");
        store("4", "m1");

        assertTrue(EventUploader.getInstance().upload(context, true, baseUrl + EventUploader.CLIENT_PATH));
        assertEquals(Collections.emptySet(), storedTokens(true));
        assertEquals(Collections.singleton("m1"), storedTokens(false));

        // false selects the monitor batch, which goes to MONITOR_PATH.
        assertTrue(EventUploader.getInstance().upload(context, false, baseUrl + EventUploader.MONITOR_PATH));
        assertEquals(Collections.emptySet(), storedTokens(false));
        // Only two requests in total: each batch was uploaded once, to its own path.
        assertEquals(Arrays.asList("POST /log/client", "POST /log/monitor"), requests);
    }

    private void store(String type, String token) {
        // The event key is derived from the token, so every stored event is distinct. The current
        // time serves as the timestamp.
        Event event = new Event()
                .setTaskId("4")
                .setAppId("100")
                .setType(type)
                .setEventKey("key-" + token)
                .setToken(token)
                .setTimestamp(String.valueOf(System.currentTimeMillis()))
                .setExt("NULL")
                .setPriority(2);
        // A failed insert fails the test here, instead of showing up later as a missing token.
        assertTrue(EventDatabase.getInstance().insert(context, event));
    }

    private Set<String> storedTokens(boolean client) {
        Set<String> tokens = new HashSet<String>();
        // The limit of 1000 is well above what any test stores, so every stored event of the
        // chosen side is returned.
        for (Event event : EventDatabase.getInstance().queryBatch(context, client, 1000)) {
            tokens.add(event.getToken());
        }
        return tokens;
    }
}
