/*
 * Drives LibApiRequests against a LoopbackServer and checks what reaches the wire. fetchKg is sent
 * to the server after it becomes the game domain; the private sign method is called by reflection
 * to pin its ordering rules; translate is routed to the server through DomainUtils. Callbacks fill
 * a synchronized list that idleUntil waits on. tearDown resets the domains and the translate
 * settings so that later tests start from defaults.
 */
package com.tortatix.pwrdsdk_lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import sdk.base.lib.net.observer.TypedResponseObserver;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.util.Base64;

import com.tortatix.pwrdsdk_lib.bean.KgBean;
import com.tortatix.pwrdsdk_lib.bean.TranslateBean;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;
import com.wm.shh.zx.LoopbackServer;
import com.wm.shh.zx.UnityStart;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Hashes;

/**
 * What LibApiRequests puts on the wire: a form POST to sdk/<name> on the current user domain,
 * signed with MD5(values sorted by key + game_key).
 */
@RunWith(RobolectricTestRunner.class)
public class LibApiRequestsTest {

    /** game_key in res/values/pwrdsdk_config.xml. */
    private static final String GAME_KEY = "test-game-key";

    private LoopbackServer server;

    @Before
    public void startServer() throws IOException {
        // The path picks the body: /sdk/ calls get the standard success envelope with kgLog 0, and
        // any other path, here the translate endpoint, gets the translation JSON.
        server = new LoopbackServer("/", path -> path.startsWith("/sdk/")
                ? "{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":{\"kgLog\":0}}"
                : "{\"data\":{\"translations\":[{\"translatedText\":\"hola\"}]}}");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        // These settings are kept in shared or persisted state that outlives a test, so without
        // the reset a later test would still route to this closed server.
        UnityStart.forgetDomains();
        SpHelper.putString("preference_param_game_main_domain", "");
        DomainUtils.setTranslateUrl(null);
        SdkSessionState.getInstance().setTranslateLanguages(null);
        SdkSessionState.getInstance().setTranslateKey(null);
    }

    @Test
    public void aCallIsASignedFormPostToTheUserDomain() throws Exception {
        server.becomeTheGameDomain();
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        // Server time in seconds is device seconds plus the stored offset
        // preference_param_time_d_value. Taking it before and after the call brackets the
        // timestamp the client stamped.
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
        LoopbackServer.idleUntil(received);
        long after = System.currentTimeMillis() / 1000L + SpHelper.getLong("preference_param_time_d_value");

        // success:0 shows that the envelope's result was parsed into KgBean with kgLog 0 taken
        // from the server's answer.
        assertEquals(Collections.singletonList("success:0"), received);
        assertEquals(1, server.requests.size());
        LoopbackServer.Request request = server.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals("/sdk/getKg", request.path);
        assertTrue(request.headers.get("content-type").startsWith("application/x-www-form-urlencoded"));
        // The routing header stays inside the client; the client info header goes out.
        assertFalse(request.headers.containsKey("tag_group"));
        // x-client-data holds Base64 (NO_WRAP) JSON describing the client; decoding it checks that
        // the platform field survives the encoding.
        String clientData = new String(Base64.decode(request.headers.get("x-client-data"), Base64.NO_WRAP),
                StandardCharsets.UTF_8);
        assertTrue(clientData, clientData.contains("\"platform\":\"android\""));

        // A TreeMap orders the fields by key, the same order sign uses. After sign is removed,
        // concatenating the values rebuilds exactly the text the client hashed before appending
        // game_key.
        Map<String, String> fields = new TreeMap<>(request.fields);
        assertEquals("1001", fields.get("appId"));
        long timestamp = Long.parseLong(fields.get("timestamp"));
        assertTrue(timestamp >= before && timestamp <= after);
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (String value : fields.values()) {
            text.append(value);
        }
        assertEquals(Hashes.md5(text + GAME_KEY), sign);
    }

    @Test
    public void signHashesTheValuesInKeyOrderThenTheGameKey() throws Exception {
        Method sign = LibApiRequests.class.getDeclaredMethod("sign", Context.class, Map.class);
        sign.setAccessible(true);
        Context context = RuntimeEnvironment.getApplication();

        // Inserted as uid, appId, timestamp. Sorting by key gives appId, timestamp, uid, so the
        // hashed text is a1, then 100, then 7, then the game key.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "7");
        params.put("appId", "a1");
        params.put("timestamp", "100");
        assertEquals(Hashes.md5("a1" + "100" + "7" + GAME_KEY), sign.invoke(null, context, params));

        // Keys are compared as Java strings (upper case before lower case); null counts as "".
        Map<String, String> mixed = new HashMap<>();
        mixed.put("b", "2");
        mixed.put("Z", "1");
        // The null value still takes its key's place in the order but adds nothing. With Z (code
        // 90) before a (97) and b (98), the text is 1, then empty, then 2.
        mixed.put("a", null);
        assertEquals(Hashes.md5("1" + "" + "2" + GAME_KEY), sign.invoke(null, context, mixed));
    }

    @Test
    public void translateGoesToTheSetAddressUnsigned() throws Exception {
        // Translate takes its address from this override, not from the user domain, which is why
        // this test never calls becomeTheGameDomain.
        DomainUtils.setTranslateUrl(server.url() + "/language/translate/v2");
        // With an empty language map the request's target comes out as en, as asserted below.
        SdkSessionState.getInstance().setTranslateLanguages(new HashMap<String, String>());
        SdkSessionState.getInstance().setTranslateKey("translate-key");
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
        LoopbackServer.idleUntil(received);

        assertEquals(Collections.singletonList("hola"), received);
        LoopbackServer.Request request = server.requests.get(0);
        assertEquals("/language/translate/v2", request.path);
        // The text and key travel as the form fields q, format, target and key, and no sign field
        // is added, unlike the /sdk/ calls.
        assertEquals("hello", request.fields.get("q"));
        assertEquals("text", request.fields.get("format"));
        assertEquals("en", request.fields.get("target"));
        assertEquals("translate-key", request.fields.get("key"));
        assertFalse(request.fields.containsKey("sign"));
        // Without a setting the call keeps its own address.
        DomainUtils.setTranslateUrl(null);
        // getTranslateUrl hands back its argument when no override is set, so clearing the
        // override restores the call's own address.
        assertEquals("https://translation.example/v2", DomainUtils.getTranslateUrl("https://translation.example/v2"));
    }
}
