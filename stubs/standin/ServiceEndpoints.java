/*
 * Part of the stand-in for the SDK's own servers (see StandInServer): every endpoint other than the
 * account API. The payment gateway (PaymentApi: {"code","message","result"}, codes 0 and 1 both
 * success), the analytics log upload (/log/client, /log/monitor), the translation call, the
 * third-party platform calls the login code makes through pwrdsdk_login's HttpClient (WeChat,
 * Yandex, Huawei, Mail.ru) and InfiPlay's web login page, the cloud photo upload, the activity web
 * pages with their image upload, and the OBB expansion file downloads (the list is the account call
 * getObbFiles).
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.SdkEndpoints.GSON;
import static standin.SdkEndpoints.map;
import static standin.Hashes.md5;

final class ServiceEndpoints {

    private ServiceEndpoints() {
    }

    static void install(StandInServer server) {
        SdkState state = server.state;

        // ------------------------------------------------------------ payment gateway
        server.route("/googlepay/createOrder", r -> gatewayCreateOrder(state, r, "gateway-google"));
        server.route("/onestore/createOrder", r -> gatewayCreateOrder(state, r, "gateway-onestore"));
        server.route("/googlepay/submitReceipt", r -> gatewaySubmitReceipt(state, r));
        server.route("/onestore/submitReceipt", r -> gatewaySubmitReceipt(state, r));

        // ------------------------------------------------------------ analytics log upload
        server.route("/log/client", r -> logUpload(state, r, "client"));
        server.route("/log/monitor", r -> logUpload(state, r, "monitor"));

        // ------------------------------------------------------------ translation (Google Translate v2 shape)
        StandInServer.Route translate = r -> {
            if (!SdkEndpoints.translateKey(state).equals(r.param("key"))) {
                return new StandInServer.Response(400, "application/json; charset=utf-8",
                        GSON.toJson(map("error", map("code", 400, "message", "API key not valid. Please pass a valid API key."))));
            }
            if (r.param("q").isEmpty()) {
                return new StandInServer.Response(400, "application/json; charset=utf-8",
                        GSON.toJson(map("error", map("code", 400, "message", "Required Text"))));
            }
            // Google's v2 API requires a target language, but this stub falls back to "en" when
            // target is missing or empty.
            String target = r.param("target").isEmpty() ? "en" : r.param("target");
            // Detection here has only two outcomes: any character above 0x2e80 gives "zh",
            // anything else "en". Google reports the real language and leaves
            // detectedSourceLanguage out when the caller names a source, which this stub never
            // does.
            String source = r.param("q").chars().anyMatch(c -> c > 0x2e80) ? "zh" : "en";
            // Nothing is translated: "hola" with target "de" comes back as "[de] hola". Only one
            // translation is returned even when several q values are sent, because parameters are
            // merged into a single value per name.
            Map<String, Object> translation = map("translatedText", "[" + target + "] " + r.param("q"),
                    "detectedSourceLanguage", source);
            return StandInServer.json(GSON.toJson(map("data", map("translations", Collections.singletonList(translation)))));
        };
        server.route("/language/translate/v2", translate);
        server.route("/sdk/translate", translate);
        server.route("/sdk/translateByGoogle", translate);

        // ------------------------------------------------------------ third-party platforms (HttpClient.setBaseUrl)
        server.route("/sns/oauth2/access_token", r -> {
            // Unlike WeChat, the stub never checks the secret parameter and takes any non-empty
            // code, any number of times. The same appid and code always give the same openid.
            if (!"authorization_code".equals(r.param("grant_type")) || r.param("code").isEmpty() || r.param("appid").isEmpty()) {
                return StandInServer.json(GSON.toJson(map("errcode", 40029, "errmsg", "invalid code")));
            }
            String openId = "o" + md5(r.param("appid") + ":" + r.param("code")).substring(0, 27);
            String accessToken = state.randomHex(16);
            state.platformTokens.put("wechat:" + accessToken, openId);
            return StandInServer.json(GSON.toJson(map("access_token", accessToken, "expires_in", 7200,
                    "refresh_token", state.randomHex(16), "openid", openId, "scope", "snsapi_userinfo")));
        });
        server.route("/sns/userinfo", r -> {
            String openId = state.platformTokens.get("wechat:" + r.param("access_token"));
            if (openId == null || !openId.equals(r.param("openid"))) {
                return StandInServer.json(GSON.toJson(map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid")));
            }
            return StandInServer.json(GSON.toJson(map("openid", openId, "nickname", "wx_" + openId.substring(openId.length() - 6),
                    "sex", 0, "province", "", "city", "", "country", "",
                    "headimgurl", server.baseUrl() + "/avatars/" + openId + ".png", "privilege", new ArrayList<>(),
                    "unionid", "u" + md5("union:" + openId).substring(0, 27))));
        });
        server.route("/info", r -> {
            String auth = r.header("authorization");
            if (!auth.startsWith("Bearer ") || auth.length() <= 7) {
                return new StandInServer.Response(401, "application/json; charset=utf-8",
                        GSON.toJson(map("error", "invalid_token")));
            }
            String token = auth.substring(7);
            // Yandex rejects tokens it did not issue, but here any non-empty Bearer token is
            // accepted. The token is hashed into a fixed id, so the same token always maps to the
            // same user.
            String id = String.valueOf(Math.abs(md5("yandex:" + token).hashCode()) + 1000000000L);
            String login = "ya" + id.substring(id.length() - 6);
            return StandInServer.json(GSON.toJson(map("id", id, "login", login, "display_name", login,
                    "real_name", login, "first_name", login, "last_name", "", "client_id", "",
                    "default_email", login + "@yandex.example", "emails", Collections.singletonList(login + "@yandex.example"),
                    "default_avatar_id", "0/0-0", "is_avatar_empty", true, "sex", null,
                    "openid_identities", new ArrayList<>())));
        });
        server.route("/oauth2/v3/token", r -> {
            // Huawei also requires client_secret and redirect_uri and rejects unknown or reused
            // codes. The stub checks none of these and takes any non-empty code with any non-empty
            // client_id.
            if (!"authorization_code".equals(r.param("grant_type")) || r.param("code").isEmpty()
                    || r.param("client_id").isEmpty()) {
                return new StandInServer.Response(400, "application/json; charset=utf-8",
                        GSON.toJson(map("error", 1101, "sub_error", 20152, "error_description", "invalid code")));
            }
            String accessToken = state.randomHex(24);
            state.platformTokens.put("huawei:" + accessToken, md5("huawei:" + r.param("code")));
            // At Huawei, id_token is a signed JWT. Here it is a bare MD5 hex string of the code,
            // so code that decodes or verifies the token will fail against this stub.
            return StandInServer.json(GSON.toJson(map("access_token", accessToken, "expires_in", 3600,
                    "id_token", md5("id:" + r.param("code")), "refresh_token", state.randomHex(24),
                    "scope", "openid profile", "token_type", "Bearer")));
        });
        server.route("/platform/api", r -> {
            // Mail.ru also requires app_id and a request signature in sig. The stub checks
            // neither: any non-empty session_key is accepted and always hashed to the same uid.
            if (!"users.getInfo".equals(r.param("method")) || r.param("session_key").isEmpty()) {
                return StandInServer.json(GSON.toJson(map("error", map("error_code", 102, "error_msg", "invalid session key"))));
            }
            String uid = String.valueOf(Math.abs(md5("mailru:" + r.param("session_key")).hashCode()) + 1000000000L);
            Map<String, Object> user = map("uid", uid, "nick", "mailru" + uid.substring(uid.length() - 4),
                    "pic", server.baseUrl() + "/avatars/mailru" + uid + ".png");
            return StandInServer.json(GSON.toJson(Collections.singletonList(user)));
        });
        // InfiPlay's web login page: its form posts back to the page; a login and a password sign in
        // and are answered with a redirect whose query names the account (id, fauth, login).
        server.route("/login/index.html", r -> {
            if (!"POST".equals(r.method) || r.param("login").isEmpty() || r.param("password").isEmpty()) {
                return StandInServer.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>InfiPlay</title></head><body>\n"
                        + ("POST".equals(r.method) ? "<p>Enter your login and password.</p>\n" : "")
                        + "<form method=\"post\" action=\"index.html\"><input name=\"login\" placeholder=\"Login\">"
                        + "<input name=\"password\" type=\"password\" placeholder=\"Password\">"
                        + "<button type=\"submit\">Sign in</button></form>\n</body></html>\n");
            }
            String id = String.valueOf(Math.abs(md5("infiplay:" + r.param("login")).hashCode()) + 1000000000L);
            StandInServer.Response redirect = new StandInServer.Response(302, "text/plain", "");
            redirect.headers.put("Location", "done?id=" + id + "&fauth=" + state.randomHex(16) + "&login="
                    + SdkEndpoints.enc(r.param("login")));
            return redirect;
        });

        server.route("/avatars/", r -> {
            // A 32x32 picture in a colour computed from the name.
            int rgb = Integer.parseInt(md5(r.path).substring(0, 6), 16);
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new StandInServer.Response(200, "image/png", out.toByteArray());
        });

        // ------------------------------------------------------------ cloud photo upload
        server.route("/upload/", r -> {
            String name = r.path.substring("/upload/".length());
            if (name.isEmpty() || r.body.length == 0) {
                return new StandInServer.Response(400, "text/plain", "empty name or file");
            }
            Map<String, String> meta = new LinkedHashMap<>(r.params);
            meta.put("authorization", r.header("authorization"));
            state.uploads.put(name, new SdkState.StoredFile(name, "image/jpeg", r.body, meta));
            return new StandInServer.Response(200, "text/plain", server.baseUrl() + "/uploads/" + SdkEndpoints.enc(name));
        });
        server.route("/delete/", r -> {
            String name = r.path.substring("/delete/".length());
            return state.uploads.remove(name) != null ? new StandInServer.Response(200, "text/plain", "deleted " + name)
                    : new StandInServer.Response(404, "text/plain", "no such file: " + name);
        });
        server.route("/uploads/", r -> {
            SdkState.StoredFile file = state.uploads.get(r.path.substring("/uploads/".length()));
            return file == null ? new StandInServer.Response(404, "text/plain", "no such file")
                    : new StandInServer.Response(200, file.contentType, file.bytes);
        });

        // ------------------------------------------------------------ activity pages
        server.route("/pages/", r -> page(server, r));
        server.route("/pages/api/answer", r -> {
            if (!r.param("sign").isEmpty() && !r.param("sign").equals(SdkEndpoints.sign(r.params, state.getGameKey()))) {
                return StandInServer.json(GSON.toJson(map("code", 10001, "message", "sign error")));
            }
            Map<String, String> answer = new LinkedHashMap<>(r.params);
            answer.remove("sign");
            state.surveyAnswers.add(answer);
            return StandInServer.json(GSON.toJson(map("code", 0, "message", "",
                    "result", map("answerId", state.surveyAnswers.size()))));
        });
        server.route("/upload-image", r -> {
            Map<String, String> fields = new LinkedHashMap<>(r.params);
            Part file = null;
            for (Part part : multipart(r)) {
                if (part.fileName == null) {
                    fields.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                } else if (file == null) {
                    file = part;
                }
            }
            if (file == null || file.bytes.length == 0) {
                return StandInServer.json(GSON.toJson(map("code", 10002, "message", "no file")));
            }
            if (fields.containsKey("sign") && !fields.get("sign").equals(SdkEndpoints.sign(fields, state.getGameKey()))) {
                return StandInServer.json(GSON.toJson(map("code", 10001, "message", "sign error")));
            }
            String name = "img-" + state.randomHex(6) + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            state.uploads.put(name, new SdkState.StoredFile(name, file.contentType, file.bytes, fields));
            return StandInServer.json(GSON.toJson(map("code", 0, "url", server.baseUrl() + "/uploads/" + name)));
        });

        // ------------------------------------------------------------ OBB expansion files
        server.route("/obb/download/", r -> {
            String[] parts = r.path.substring("/obb/download/".length()).split("/", 2);
            List<SdkState.StoredFile> files = parts.length < 2 ? null : state.obbFiles.get(parts[0]);
            if (files != null) {
                synchronized (files) {
                    for (SdkState.StoredFile f : files) {
                        if (f.name.equals(parts[1])) {
                            return new StandInServer.Response(200, "application/octet-stream", f.bytes);
                        }
                    }
                }
            }
            return new StandInServer.Response(404, "text/plain", "no such file");
        });
    }

    // ---------------------------------------------------------------- payment gateway

    private static StandInServer.Response gatewayCreateOrder(SdkState state, StandInServer.Request r, String channel) {
        for (String name : new String[]{"appId", "appOrderId", "productId", "orderAmount", "timestamp"}) {
            if (r.param(name).isEmpty()) {
                return gateway(2, name + " is missing", null);
            }
        }
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.remove("sign");
        SdkState.Order order = new SdkState.Order(state.newOrderId("PG"), channel, r.param("appUserId"), params, SdkState.now());
        state.orders.put(order.id, order);
        return gateway(0, "", order.id);
    }

    /** Code 0 credits a receipt first seen; 1 answers a receipt already credited. */
    private static StandInServer.Response gatewaySubmitReceipt(SdkState state, StandInServer.Request r) {
        String receipt = r.param("receipt");
        if (receipt.isEmpty() || r.param("appId").isEmpty()) {
            return gateway(2, receipt.isEmpty() ? "receipt is missing" : "appId is missing", null);
        }
        synchronized (state) {
            SdkState.Order order = null;
            String orderId = r.param("orderId");
            if (!orderId.isEmpty()) {
                order = state.orders.get(orderId);
                if (order == null) {
                    return gateway(3, "no such order: " + orderId, null);
                }
            }
            boolean first = state.creditedReceipts.add(receipt);
            if (order != null) {
                order.status = "paid";
                order.receipt = receipt;
                order.params.put("receiptSignature", r.param("receiptSignature"));
                order.params.put("submitParams", r.param("submitParams"));
            }
            return gateway(first ? 0 : 1, first ? "" : "receipt already credited",
                    map("orderId", order == null ? "" : order.id, "credited", first));
        }
    }

    private static StandInServer.Response gateway(int code, String message, Object result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("result", result);
        return StandInServer.json(GSON.toJson(body));
    }

    // ---------------------------------------------------------------- log upload

    @SuppressWarnings("unchecked")
    private static StandInServer.Response logUpload(SdkState state, StandInServer.Request r, String kind) {
        Map<String, Object> body;
        try {
            body = GSON.fromJson(r.bodyText(), Map.class);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !(body.get("events") instanceof List)) {
            return new StandInServer.Response(400, "application/json; charset=utf-8",
                    GSON.toJson(map("Result", 0, "msg", "body is not {\"device\":{...},\"events\":[...]}")));
        }
        Map<String, Object> device = body.get("device") instanceof Map ? (Map<String, Object>) body.get("device") : map();
        int count = 0;
        for (Object event : (List<Object>) body.get("events")) {
            if (event instanceof Map) {
                state.logEvents.add(new SdkState.LogEvent(kind, device, (Map<String, Object>) event));
                count++;
            }
        }
        return StandInServer.json(GSON.toJson(map("Result", 1, "msg", "ok, " + count + " events")));
    }

    // ---------------------------------------------------------------- pages

    private static StandInServer.Response page(StandInServer server, StandInServer.Request r) {
        String name = r.path.substring("/pages/".length());
        String base = server.baseUrl();
        String appId = r.param("appId");
        switch (name) {
            case "activity.html":
                return StandInServer.html(Pages.activity(base, r.param("type"), r.param("uid"), r.param("serverId"),
                        r.param("roleId"), r.param("level"), appId));
            case "survey.html":
                return StandInServer.html(Pages.survey(base, r.param("uid"), r.param("serverId"), r.param("roleId"),
                        appId, server.state.surveyAnswers.size()));
            case "help.html":
            case "protocol.html":
            case "privacy.html":
                return StandInServer.html(Pages.text(name.substring(0, name.length() - 5), base));
            default:
                return new StandInServer.Response(404, "text/plain", "no such page: " + name);
        }
    }

    // ---------------------------------------------------------------- multipart

    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The parts of a multipart/form-data body; empty for any other body. */
    static List<Part> multipart(StandInServer.Request r) {
        List<Part> parts = new ArrayList<>();
        String type = r.header("content-type");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 2 > body.length || (body[headerStart] == '-' && body[headerStart + 1] == '-')) {
                break;
            }
            headerStart += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            parts.add(new Part(headerParam(headers, "name"), headerParam(headers, "filename"), contentType(headers), content));
            start = next;
        }
        return parts;
    }

    private static String headerParam(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String piece : line.split(";")) {
                    piece = piece.trim();
                    if (piece.startsWith(name + "=")) {
                        return piece.substring(name.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static String contentType(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                return line.substring("content-type:".length()).trim();
            }
        }
        return "application/octet-stream";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
