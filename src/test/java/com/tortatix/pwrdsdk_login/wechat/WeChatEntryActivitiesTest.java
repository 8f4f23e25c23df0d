/*
 * Covers WeChat's entry activities under Robolectric. For login, the started WXEntryActivity hands
 * its reply to the platform. The platform trades the code for a token at one local endpoint and
 * fetches the profile with it at a second, and each answer is built from the query it received. A
 * cancelled reply ends as a cancel with no request. For payment, WXPayEntryActivity posts the
 * answer on RxBus under the prepay id. setUp registers the package and both entry activities with
 * the package manager; tearDown resets the two static settings.
 */
package com.tortatix.pwrdsdk_login.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brimemex.pwm.R;
import com.brimemex.pwm.wxapi.WXEntryActivity;
import com.brimemex.pwm.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.pwrdsdk_base.rxbus.RxBus;
import com.tortatix.pwrdsdk_login.LoginListener;
import com.tortatix.pwrdsdk_login.ThirdLoginManager;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.http.HttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatEntryActivitiesTest {

    private HttpServer server;
    private Activity host;
    /**
     * requests holds "METHOD path" per call in arrival order, and queries holds the matching
     * decoded maps at the same index.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Object> outcome = Collections.synchronizedList(new ArrayList<Object>());

    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLoginFail(Throwable throwable) {
            outcome.add(throwable);
        }

        @Override
        public void onLoginCancel() {
            outcome.add("cancel");
        }

        @Override
        public void onLoginSuccess(ThirdLoginInfo info) {
            outcome.add(info);
        }
    };

    /**
     * Both endpoints rely on a query being present. The path is logged decoded and without its
     * query, so the order check compares endpoints only.
     */
    private Map<String, String> record(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        queries.add(query);
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Derives the answer from the code, so a code "c" yields access_token "at-c" and openid
        // "oid-c".
        server.createContext("/sns/oauth2/access_token", exchange -> {
            Map<String, String> query = record(exchange);
            answer(exchange, "{\"access_token\":\"at-" + query.get("code") + "\",\"expires_in\":7200,"
                    + "\"refresh_token\":\"rt\",\"openid\":\"oid-" + query.get("code") + "\",\"scope\":\"snsapi_userinfo\"}");
        });
        // Echoes the openid into unionid: "oid-c" comes back as unionid "union-oid-c".
        server.createContext("/sns/userinfo", exchange -> {
            Map<String, String> query = record(exchange);
            answer(exchange, "{\"openid\":\"" + query.get("openid") + "\",\"nickname\":\"wx-nick\","
                    + "\"headimgurl\":\"https://example.com/wx.png\",\"unionid\":\"union-" + query.get("openid") + "\"}");
        });
        server.start();
        HttpClient.setBaseUrl("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());

        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers a package named com.tencent.mm, so code that looks it up in the package
        // manager finds it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(wechat);
        // The manifest declares both entry activities; a test app may not.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName(host, WXEntryActivity.class));
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName(host, WXPayEntryActivity.class));
    }

    @After
    public void tearDown() {
        HttpClient.setBaseUrl(null);
        server.stop(0);
        // cancelNext is static; clearing it keeps the cancel test from turning a later login into
        // a cancel.
        WXAPIFactory.cancelNext = false;
    }

    private void idleUntilAnswered() throws InterruptedException {
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loginReplyReachesThePlatformWhichTradesTheCodeForTheAccount() throws Exception {
        ThirdLoginManager.getInstance().login(host, "wechat", listener);
        // The login starts WXEntryActivity directly with the reply in its extras.
        Intent reply = shadowOf(host).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // The code is read from the reply so the expected values follow whatever code was
        // produced.
        SendAuth.Resp sent = new SendAuth.Resp();
        sent.fromBundle(reply.getExtras());

        // Only create() runs; the entry activity hands on the reply and finishes inside it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
        assertTrue(entry.isFinishing());
        idleUntilAnswered();

        assertEquals(1, outcome.size());
        ThirdLoginInfo info = (ThirdLoginInfo) outcome.get(0);
        // Trace for code c: the first call gives "at-c" and "oid-c", and the second turns "oid-c"
        // into "union-oid-c", which becomes the account id.
        assertEquals("union-oid-" + sent.code, info.getThirdId());
        assertEquals("at-" + sent.code, info.getThirdToken());
        assertEquals("wx-nick", info.getThirdName());
        assertEquals("https://example.com/wx.png", info.getThirdAvatar());

        // The token call must come first, because the profile call needs its access_token and
        // openid.
        assertEquals(List.of("GET /sns/oauth2/access_token", "GET /sns/userinfo"), requests);
        assertEquals(host.getString(R.string.wechat_app_id), queries.get(0).get("appid"));
        assertEquals(host.getString(R.string.wechat_app_secret), queries.get(0).get("secret"));
        assertEquals(sent.code, queries.get(0).get("code"));
        assertEquals("authorization_code", queries.get(0).get("grant_type"));
        assertEquals("at-" + sent.code, queries.get(1).get("access_token"));
        assertEquals("oid-" + sent.code, queries.get(1).get("openid"));
    }

    @Test
    public void cancelledLoginReplyIsACancel() throws Exception {
        WXAPIFactory.cancelNext = true;
        ThirdLoginManager.getInstance().login(host, "wechat", listener);
        Intent reply = shadowOf(host).getNextStartedActivity();

        Robolectric.buildActivity(WXEntryActivity.class, reply).create();
        idleUntilAnswered();

        assertEquals(Collections.singletonList("cancel"), outcome);
        // A cancel must stop before the code exchange.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void payReplyIsPostedUnderItsPrepayId() {
        List<PayResp> mine = new ArrayList<>();
        List<PayResp> other = new ArrayList<>();
        // Two subscribers under one owner tag, each keyed by a different prepay id, show that the
        // key picks the receiver.
        RxBus.getInstance().doSubscribe("pay-test", "prepay-1", PayResp.class, mine::add);
        RxBus.getInstance().doSubscribe("pay-test", "prepay-2", PayResp.class, other::add);
        IWXAPI api = WXAPIFactory.createWXAPI(host, null);
        api.registerApp("wx-pay-app");
        PayReq req = new PayReq();
        req.appId = "wx-pay-app";
        req.partnerId = "partner";
        req.prepayId = "prepay-1";
        req.nonceStr = "nonce";
        req.timeStamp = "1700000000";
        req.packageValue = "Sign=WXPay";
        req.sign = "sign";
        // sendReq returns true and starts WXPayEntryActivity with the answer in its extras.
        assertTrue(api.sendReq(req));
        Intent reply = shadowOf(host).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), reply.getComponent().getClassName());

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, reply).create().get();
        // Unregistering right after create() still leaves the answer in mine, so it was posted
        // during create().
        RxBus.getInstance().unRegister("pay-test");

        assertTrue(entry.isFinishing());
        assertEquals(1, mine.size());
        assertEquals("prepay-1", mine.get(0).prepayId);
        // Unpaid: the stand-in ends every payment as a user cancel.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, mine.get(0).errCode);
        assertTrue(other.isEmpty());
    }
}
