package com.wm.shh.zx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import sdk.base.lib.util.SpHelper;
import standin.StandInServer;

/**
 * Test helper for the unit tests of one request: an HTTP server on loopback at a free port that
 * records each request (method, path, lower-cased headers, form fields) and answers with the JSON
 * that answer gives for the path.
 */
public final class LoopbackServer implements AutoCloseable {

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> fields;

        Request(String method, String path, Map<String, String> headers, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.fields = fields;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer server;

    public LoopbackServer(String context, Function<String, String> answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(context, exchange -> {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String path = exchange.getRequestURI().getPath();
            Map<String, String> fields = new HashMap<>();
            StandInServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
            requests.add(new Request(exchange.getRequestMethod(), path, headers, fields));
            byte[] body = answer.apply(path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** http://host:port, without a trailing slash. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    /** Makes this server the game's account server, as DomainConfigApi.setGameDomains stores it. */
    public void becomeTheGameDomain() throws ReflectiveOperationException {
        UnityStart.forgetDomains();
        SpHelper.putString("preference_param_game_main_domain", DeviceInfoUtil.encryptWithDeviceKey(url()));
    }

    /** Runs the main looper until the list holds something (10 s at most). */
    public static void idleUntil(List<?> received) throws InterruptedException {
        for (int i = 0; i < 1000 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
