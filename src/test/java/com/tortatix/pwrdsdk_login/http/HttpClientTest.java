/*
 * Checks HttpClient's static base-URL setting against a local HTTP server. The server logs each
 * request as method, raw path with query, and Authorization header, then answers 200 with "{}".
 * One test shows the setting replaces the scheme, host and port of a call while keeping its path,
 * query and headers. The other shows that a path in the setting is put in front of the call's own
 * path.
 */
package com.tortatix.pwrdsdk_login.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    /**
     * Synchronized because the handler adds entries on the server's thread while the test reads
     * the list on its own.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, and base() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The path and query are logged undecoded, and an absent Authorization header is
            // logged as the text null.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery())
                    + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // The base URL is static and outlives this instance, so it is put back to null before the
        // server stops.
        HttpClient.setBaseUrl(null);
        server.stop(0);
    }

    private String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Test
    public void theSettingTakesTheHostAndKeepsPathQueryAndHeaders() throws Exception {
        HttpClient.setBaseUrl(base());
        Request request = new Request.Builder()
                .url("https://login.yandex.ru/info?format=json&with_openid_identity=1")
                .addHeader("Authorization", "Bearer t1")
                .build();
        try (Response response = HttpClient.getInstance().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        // The call named another host, yet it arrived here as GET /info with its query and Bearer
        // header unchanged.
        assertEquals(Collections.singletonList("GET /info?format=json&with_openid_identity=1 Bearer t1"), seen);
    }

    @Test
    public void aPathInTheSettingPrefixesTheCallsPath() throws Exception {
        HttpClient.setBaseUrl(base() + "/third/");
        Request request = new Request.Builder()
                .url("https://oauth.example.com/oauth2/v3/token")
                .post(new FormBody.Builder().add("grant_type", "authorization_code").build())
                .build();
        try (Response response = HttpClient.getInstance().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        // "/third/" and "/oauth2/v3/token" join as /third/oauth2/v3/token with no doubled slash;
        // no header was set, so null is logged.
        assertEquals(Collections.singletonList("POST /third/oauth2/v3/token null"), seen);
    }
}
