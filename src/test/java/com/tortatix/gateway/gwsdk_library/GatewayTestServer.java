package com.tortatix.gateway.gwsdk_library;

import com.wm.shh.zx.LoopbackServer;

import java.io.IOException;
import java.util.List;

/**
 * A loopback gateway for the tests: records each receipt submit (path and form fields) and answers
 * {"code":replyCode,...}.
 */
final class GatewayTestServer {
    volatile int replyCode = 1;
    private final LoopbackServer server;
    final List<LoopbackServer.Request> requests;

    GatewayTestServer() throws IOException {
        server = new LoopbackServer("/gw/",
                path -> "{\"code\":" + replyCode + ",\"message\":\"code " + replyCode + "\",\"result\":null}");
        requests = server.requests;
    }

    /** The base URL as the game would set it, without the trailing slash. */
    String url() {
        return server.url() + "/gw";
    }

    void stop() {
        server.close();
    }
}
