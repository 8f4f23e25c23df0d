/*
 * Stand-in for the SDK's own servers (account API, payment gateway, analytics log upload, activity
 * pages), which can't be reached here: one plain HTTP server on loopback at a free port, keeping
 * accounts, tokens, orders and uploads in memory and answering from each request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request as the handlers see it: form and query parameters merged. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The caller's address, e.g. "127.0.0.1". */
        public final String remote;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body,
                String remote) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.remote = remote;
        }

        public String header(String name) {
            String value = headers.get(name.toLowerCase());
            return value == null ? "" : value;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further headers, e.g. Location for a redirect. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer server;
    /** Accounts, tokens, orders, uploads, log events and the game's server-side settings. */
    public final SdkState state = new SdkState();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at a free port, with every endpoint the SDK calls. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer standIn = new StandInServer(http);
        http.createContext("/", standIn::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        SdkEndpoints.install(standIn);
        http.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        server.stop(0);
    }

    public static Response json(String body) {
        return new Response(200, "application/json; charset=utf-8", body);
    }

    public static Response html(String body) {
        return new Response(200, "text/html; charset=utf-8", body);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        requests.add(exchange.getRequestMethod() + " " + path);
        Response response;
        Route route = findRoute(path);
        try {
            response = route == null ? new Response(404, "text/plain", "no such endpoint: " + path)
                    : route.handle(new Request(exchange.getRequestMethod(), path, params, headers, body,
                    exchange.getRemoteAddress().getAddress().getHostAddress()));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** The exact path, or else the longest registered prefix ending in "/". */
    private Route findRoute(String path) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    /** Adds the fields of a form body (name=value&...) to into. */
    public static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
