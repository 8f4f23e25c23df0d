/*
 * Drives the SDK's web activity pages inside a game started through UnityStart, with a guest
 * already logged in. Each test opens a page through a Unity call or ShowCashBox and then plays the
 * page's script. The post helper hands a JSON message to the bridge object registered on the
 * WebView, under a callback name unique within the test. The answer helper reads the reply from
 * the last JavaScript the SDK evaluated. The play helper runs whatever screen the game activity
 * started and returns its result. The SDK's call guard is process-wide, so repeated calls are
 * spaced with later(), and teardown releases the page SDK.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.brimemex.pwm.R;
import com.brimemex.pwm.wxapi.WXPayEntryActivity;
import com.ljoy.chatbot.sdk.ChatScreenActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.activity.jsbridge.BaseJsBridge;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_lib.bean.ActivityBean;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import sdk.base.lib.util.CallGuard;

/**
 * The web activity pages, opened from Unity's calls, and the page actions their scripts send through
 * window.sdkweb / window.unityweb.postMessage(json, callbackName), each answer read back as the
 * callbackName(answer) call the SDK makes on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private UnityStart game;
    /**
     * Counts posted messages so each gets its own callback name (answer1, answer2, …). A reply
     * still sitting in the last evaluated JavaScript therefore never matches a newer post.
     */
    private int answers;

    @Before
    public void launch() throws Exception {
        // launch returns only once SDK init has finished, and throws an AssertionError listing the
        // server's requests otherwise.
        game = UnityStart.launch();
        // The pages are for a logged-in player: a guest login, as the game's own call makes it.
        LoginApi.guestLogin(game.activity, true);
        // Blocks up to 10 s for the login message and fails the setup if none arrives, so every
        // test starts logged in.
        game.awaitMessage("AndroidHelper.onLogin");
    }

    @After
    public void close() throws InterruptedException {
        // The flag is static, so it is reset here; the next test's pay then starts unpaid.
        WXAPIFactory.paid = false;
        // A page left open would close under the next test's page listener, and the SDK's call
        // guard (process-wide) would drop the next test's first calls.
        ActivitySdkManager.releaseSdk();
        // Lets the main looper run what the release posted. The sleep then moves past the guard
        // window before the server stops.
        UnityStart.idle(Duration.ofMillis(100));
        later();
        game.close();
    }

    private ActivityDialog page() {
        // Null when no page fragment is attached. webView() and barShown() dereference it, so they
        // need an open page.
        return (ActivityDialog) game.activity.getFragmentManager().findFragmentByTag("pw_act_dialog");
    }

    private static WebView webView(View view) {
        // Depth-first search, returning the first WebView in child order. A leaf that is not a
        // WebView ends the loop at once and yields null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private WebView webView() {
        // The page fragment's view is searched, so the page must be open.
        return webView(page().getView());
    }

    private boolean barShown() {
        // Reads the page's first child as the navigation bar and checks only whether it is
        // VISIBLE.
        return ((ViewGroup) page().getView()).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** The SDK drops a repeat of the same call within CallGuard.WINDOW_MS; the player is slower. */
    private static void later() throws InterruptedException {
        // Sleeps real time, 50 ms past the window, so the repeated call is not taken for a double
        // tap.
        Thread.sleep(CallGuard.WINDOW_MS + 50);
    }

    private void openCashBox() {
        // "1" means the cash box accepted the call. The page then opens asynchronously, hence the
        // wait of up to 10 s.
        assertEquals("1", SDKService.instance.ShowCashBox(""));
        assertTrue(game.waitFor(() -> page() != null && page().isShowing()));
    }

    /** Posts the message as the page's script does, window.<bridge>.postMessage(json, callbackName). */
    private String post(WebView webView, String bridge, String message) {
        // The bridge is the object registered as the named JavaScript interface, which is why it
        // can be cast and called directly. The 100 ms idle lets its main-thread work, and any
        // immediate reply, run.
        String callback = "answer" + (++answers);
        ((BaseJsBridge) shadowOf(webView).getJavascriptInterface(bridge)).postMessage(message, callback);
        UnityStart.idle(Duration.ofMillis(100));
        return callback;
    }

    /** The page's answer, the callbackName(answer) call the SDK makes; null when none (waiting for it, if asked). */
    private JSONObject answer(WebView webView, String callback, boolean wait) throws Exception {
        // Only the last evaluated script is examined, so any script the SDK runs after the reply
        // hides it. String.valueOf turns "nothing evaluated yet" into the text "null", which never
        // matches.
        Supplier<String> js = () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
        BooleanSupplier answered = () -> js.get().startsWith(callback + "(");
        if (!(wait ? game.waitFor(answered) : answered.getAsBoolean())) {
            return null;
        }
        // The argument is a JS string literal holding JSON. Wrapping it in brackets lets JSONArray
        // unescape it. Example: answer2("{\"code\":0}") gives the text "{\"code\":0}", the array
        // holds {"code":0} as a string, and getString(0) returns that JSON for parsing.
        String text = js.get().substring(callback.length() + 1, js.get().length() - 1);
        return new JSONObject(new JSONArray("[" + text + "]").getString(0));
    }

    private JSONObject send(String bridge, String message) throws Exception {
        WebView webView = webView();
        // Waits up to 10 s for the reply; callers read its fields directly.
        return answer(webView, post(webView, bridge, message), true);
    }

    private boolean unanswered(String bridge, String message) throws Exception {
        WebView webView = webView();
        // Checks right after post's 100 ms idle without waiting, so a reply that comes later still
        // counts as unanswered.
        return answer(webView, post(webView, bridge, message), false) == null;
    }

    private JSONObject action(String funcname, String data) throws Exception {
        // data is inserted unquoted, so it must already be JSON text (an object, array or
        // literal).
        return send("unityweb", "{\"funcname\":\"" + funcname + "\",\"data\":" + data + "}");
    }

    /** Posts the action; then the screen it starts (an SDK or stand-in screen) is played; then the answer. */
    private JSONObject actionWithScreen(String funcname, String data, Consumer<Activity> onScreen) throws Exception {
        WebView webView = webView();
        // The message goes out first, because the action is what starts the screen. Only after
        // that screen is played can the reply be expected.
        String callback = post(webView, "unityweb", "{\"funcname\":\"" + funcname + "\",\"data\":" + data + "}");
        onScreen.accept(play().get());
        return answer(webView, callback, true);
    }

    /** Plays the screen the game's activity started last (an SDK or stand-in screen) and returns it. */
    private ActivityController<? extends Activity> play() throws Exception {
        // Pops the next activity the game activity started for a result, so each call consumes one
        // start.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        assertNotNull("no screen started", started);
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started.intent).setup();
        // A screen that finished during create/start/resume, and was started for a result, has its
        // result code and intent delivered back to the game activity. A screen still open is
        // returned for the test to drive and close.
        if (screen.get().isFinishing() && started.requestCode >= 0) {
            shadowOf(game.activity).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                    shadowOf(screen.get()).getResultIntent());
        }
        UnityStart.idle(Duration.ofMillis(100));
        return screen;
    }

    @Test
    public void openSurveyShowsThePageWithTheBarUnlessItsAddressSetsTheBar() throws Exception {
        // The survey address has no barStyle, so the SDK appends one: Base64 of {"barState":"1"},
        // which shows the bar.
        String survey = game.server.baseUrl() + "/pages/survey.html?uid=1";
        game.call("OpenSurvey", survey);

        assertTrue(page().isShowing());
        Uri loaded = Uri.parse(shadowOf(webView()).getLastLoadedUrl());
        assertEquals("{\"barState\":\"1\"}", new String(Base64.decode(loaded.getQueryParameter("barStyle"), Base64.DEFAULT)));
        assertTrue(barShown());

        // An address that already sets barState 0 is loaded unchanged and hides the bar. The
        // later() keeps the second OpenSurvey from being dropped as a repeat.
        String noBar = survey + "&barStyle=" + Uri.encode(Base64.encodeToString("{\"barState\":\"0\"}".getBytes(), Base64.NO_WRAP));
        later();
        game.call("OpenSurvey", noBar);
        assertEquals(noBar, shadowOf(webView()).getLastLoadedUrl());
        assertFalse(barShown());
    }

    @Test
    public void showCallsOpenTheFirstPageTheServerListsAndHearCloseAndUnknownActions() throws Exception {
        // Each pair is a Unity call and the activity type the page address must end with,
        // "&type=<type>".
        String[][] calls = {{"ShowRefineGiftBag", "specialPayActivty"}, {"ShowJingXuan", "roleLoginActivty"},
                {"ShowReturnBack", "returnActivty"}, {"ShowCashBox", "payActivty"}};
        for (String[] call : calls) {
            // Every call first waits out the guard window. ShowCashBox's own result is returned;
            // the other calls go through jniCall and report "1".
            Callable<String> show = () -> {
                later();
                if (call[0].equals("ShowCashBox")) {
                    return SDKService.instance.ShowCashBox("");
                }
                game.call(call[0], "{\"giftTag\":\"vip3\"}");
                return "1";
            };
            // Each page opening fetches the activity list once more, so the expected count grows
            // by one per opening.
            int lists = count("POST /sdk/getActivityList");
            assertEquals("1", opens(show, call[1], lists + 1));
            assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(game.server.baseUrl() + "/pages/activity.html?"));

            // While the page is up the call is not repeated (ShowCashBox answers "0").
            assertEquals(call[0].equals("ShowCashBox") ? "0" : "1", show.call());
            // The refused repeat made no list request.
            assertEquals(lists + 1, count("POST /sdk/getActivityList"));

            // The page's close tells the game (onWebClose): the call works again.
            assertTrue(unanswered("sdkweb", "{\"funcname\":\"close\"}"));
            // Close removes the fragment at once; the same call then opens a second time.
            assertNull(page());
            opens(show, call[1], lists + 2);

            // An action the SDK does not know goes to the game (onJsAction), unanswered: the call works again.
            assertTrue(unanswered("unityweb", "{\"funcname\":\"openShop\",\"data\":{\"shop\":\"gift\"}}"));
            // The page stays open after the unknown action, and its last loaded URL would already
            // end with the type. Blanking it makes opens() wait for the new load.
            webView().loadUrl("about:blank");
            opens(show, call[1], lists + 3);
            // Each pair ends with the page closed, so the next call finds none open.
            page().close();
            UnityStart.idle(Duration.ofMillis(100));
        }
    }

    /** Makes the call and waits until the page of that activity type shows, after the given count of list requests. */
    private String opens(Callable<String> show, String type, int lists) throws Exception {
        String answer = show.call();
        // The type doubles as the failure message. The check also needs the right type's address
        // loaded, not just any page showing.
        assertTrue(type, game.waitFor(() -> page() != null && page().isShowing()
                && String.valueOf(shadowOf(webView()).getLastLoadedUrl()).endsWith("&type=" + type)));
        assertEquals(lists, count("POST /sdk/getActivityList"));
        return answer;
    }

    private int count(String request) {
        int n = 0;
        // The server adds to this list from its own thread, so reads hold its lock; entries have
        // the form "METHOD path".
        synchronized (game.server.requests) {
            for (String r : game.server.requests) {
                if (r.equals(request)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void sdkwebFunctionsAnswerThePage() throws Exception {
        String base = game.server.baseUrl();
        game.call("OpenSurvey", base + "/pages/survey.html?uid=1");

        // The survey's Send: signed with the game key, kept by the server.
        JSONObject sent = send("sdkweb", "{\"funcname\":\"ajax\",\"key\":\"1001\",\"url\":\"" + base
                + "/pages/api/answer\",\"method\":\"POST\",\"params\":\"uid=1&score=5\"}");
        // answerId 1 is the first answer this test's new server has stored; the score comes from
        // the signed params "uid=1&score=5".
        assertEquals(1, sent.getJSONObject("result").getInt("answerId"));
        assertEquals("5", game.server.state.surveyAnswers.get(0).get("score"));

        // The database action stores a value under a key, and a later get of that key returns it
        // in result.value.
        assertEquals(0, send("sdkweb", "{\"funcname\":\"database\",\"action\":\"set\",\"key\":\"k\",\"value\":\"v1\"}").getInt("code"));
        assertEquals("v1", send("sdkweb", "{\"funcname\":\"database\",\"action\":\"get\",\"key\":\"k\"}")
                .getJSONObject("result").getString("value"));
        assertEquals(0, send("sdkweb", "{\"funcname\":\"getDeviceInfo\"}").getInt("code"));
        assertEquals(0, send("sdkweb", "{\"funcname\":\"clearCookie\"}").getInt("code"));
        assertEquals(0, send("sdkweb", "{\"funcname\":\"custom\",\"type\":\"report\",\"event\":{\"eventKey\":\"seen\"}}").getInt("code"));

        // log and showConsole send no reply. The console dialog's first child shows the logged
        // line as "[level] log: content".
        assertTrue(unanswered("sdkweb", "{\"funcname\":\"log\",\"level\":\"info\",\"content\":\"page ready\"}"));
        assertTrue(unanswered("sdkweb", "{\"funcname\":\"showConsole\"}"));
        ViewGroup console = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals("[info] log: page ready", ((TextView) console.getChildAt(0)).getText().toString());

        assertEquals(0, send("sdkweb", "{\"funcname\":\"safariOpen\",\"url\":\"" + base + "/pages/help.html\"}").getInt("code"));
        // safariOpen hands the address to an ACTION_VIEW intent outside the page.
        assertEquals(Intent.ACTION_VIEW, shadowOf(game.activity).getNextStartedActivity().getAction());

        // A share goes to the game (onJsAction), unanswered.
        assertTrue(unanswered("sdkweb", "{\"funcname\":\"share\",\"content\":\"Join me\"}"));

        // The page's "Upload a picture" sends the picked image to the server; imgPicker gives it to the page.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A 40×20 PNG in the cache directory plays the picked picture.
        File image = new File(game.activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebView webView = webView();
        List<JSONObject> picked = new ArrayList<>();
        // Each picker starts a chooser for a result, which is answered here with the file's URI;
        // only then does the page get its reply.
        for (String picker : new String[]{"uploadImgPicker", "imgPicker"}) {
            String callback = post(webView, "sdkweb", "{\"funcname\":\"" + picker + "\",\"url\":\"" + base
                    + "/upload-image\",\"fieldName\":\"image\",\"signKey\":\"1001\",\"appId\":\"1001\",\"params\":\"uid=1\"}");
            ShadowActivity.IntentForResult chooser = shadowOf(game.activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            shadowOf(game.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            picked.add(answer(webView, callback, true));
        }
        String url = picked.get(0).getString("url");
        // The uploaded URL's last path segment is the key under which the server stored the
        // upload, and its meta holds the uid from params.
        assertEquals("1", game.server.state.uploads.get(url.substring(url.lastIndexOf('/') + 1)).meta.get("uid"));
        byte[] jpeg = Base64.decode(picked.get(1).getJSONObject("result").getString("img"), Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker, so imgPicker hands the page the PNG re-encoded
        // as JPEG.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);

        // The sdkweb close sends no reply and removes the page.
        assertTrue(unanswered("sdkweb", "{\"funcname\":\"close\"}"));
        assertNull(page());
    }

    @Test
    public void getActivityListGivesTheServersListAndItsErrors() {
        // The role's fields are what the list's template addresses are filled from, e.g.
        // roleId=9001&level=12.
        RoleInfo role = new RoleInfo.Builder().setRoleId("9001").setServerId("7").setLevel("12").setVip("payActivty").build();
        List<Object> got = new ArrayList<>();
        IPwrdSdkAPICallback.IPwrdGetActivityListCallback callback = new IPwrdSdkAPICallback.IPwrdGetActivityListCallback() {
            @Override
            public void onSuccess(List<ActivityBean> activities) {
                got.add(activities);
            }

            @Override
            public void onFail(int code, String msg) {
                got.add(code);
            }
        };
        PwrdSdkFacade.getActivityList(game.activity, role, callback, false);
        assertTrue(game.waitFor(() -> !got.isEmpty()));
        @SuppressWarnings("unchecked")
        List<ActivityBean> list = (List<ActivityBean>) got.get(0);
        // The server lists two activities: the first template carries the role's id and level, the
        // second is the survey page.
        assertEquals(2, list.size());
        assertTrue(list.get(0).getTemplateUrl().contains("roleId=9001&level=12"));
        assertTrue(list.get(1).getTemplateUrl().contains("/pages/survey.html?"));

        // With the server's tokens cleared, the same request is refused and onFail gets code
        // 20001.
        game.server.state.tokens.clear();
        PwrdSdkFacade.getActivityList(game.activity, role, callback, false);
        assertTrue(game.waitFor(() -> got.size() == 2));
        assertEquals(20001, got.get(1));
    }

    @Test
    public void userAndShopActionsAnswerThePage() throws Exception {
        // The role is created before the page opens, so getUserMes can report roleId 9001.
        game.call("OnRoleCreat", "{\"gameServerName\":\"Server 1\",\"gameServerId\":\"7\",\"roleId\":\"9001\"}");
        openCashBox();
        String uid = SdkSessionState.getInstance().getUserInfo().getUid();

        for (String bridge : new String[]{"sdkweb", "unityweb"}) {
            // Both bridges must give the same user: the session's uid and the created role.
            JSONObject user = send(bridge, "{\"funcname\":\"getUserMes\"}");
            assertEquals(0, user.getInt("code"));
            assertEquals(uid, user.getJSONObject("result").getString("uid"));
            assertEquals("9001", user.getJSONObject("result").getString("roleId"));
        }

        JSONObject products = action("getProductList", "{\"products\":[\"gift.a\",\"gift.b\"]}");
        assertEquals(0, products.getInt("code"));
        assertEquals("gift.b", products.getJSONArray("result").getJSONObject(1).getString("productId"));
        // An empty product list is refused with -1.
        assertEquals(-1, action("getProductList", "{\"products\":[]}").getInt("code"));

        // The store stand-in answers unpaid: the purchase ends as a cancel.
        JSONObject pay = action("gameAddCash", "{\"productId\":\"gift.a\",\"orderId\":\"act-1\",\"roleId\":\"9001\","
                + "\"serviceId\":\"7\",\"paySuccessUrl\":\"\",\"extraInfo\":\"payActivty\"}");
        // -2 is the cancel outcome.
        assertEquals(-2, pay.getInt("code"));
    }

    @Test
    public void switchAccountLogsOutClosesThePageAndOpensLogin() throws Exception {
        openCashBox();
        // Kept before the switch, so the wait below can check that logout removed this token on
        // the server.
        String token = SdkSessionState.getInstance().getUserInfo().getToken();

        assertTrue(unanswered("unityweb", "{\"funcname\":\"switchAccount\",\"data\":{}}"));

        assertNull(page());
        assertTrue(game.waitFor(() -> !game.server.state.tokens.containsKey(token)));
        // After logout the login screen starts asynchronously; its class is checked once it has
        // been started.
        assertTrue(game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null));
        assertEquals(ActivityLogin.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountCenterAnswersOnceShownAndItsCloseClosesThePage() throws Exception {
        openCashBox();
        WebView webView = webView();
        String callback = post(webView, "unityweb", "{\"funcname\":\"openAccountCenter\",\"data\":{}}");
        // Playing the account centre is enough for the reply, so it is read at once without
        // waiting.
        ActivityController<? extends Activity> centre = play();
        assertEquals(0, answer(webView, callback, false).getInt("code"));

        // The centre's close button, and then the end of its lifecycle, close the web page too.
        centre.get().findViewById(R.id.pwrdsdk_ui_center_close).performClick();
        centre.pause().stop().destroy();
        UnityStart.idle(Duration.ofMillis(100));
        assertNull(page());
    }

    @Test
    public void bindAccountAnswersOnceTheBindSucceeds() throws Exception {
        openCashBox();
        WebView webView = webView();
        String callback = post(webView, "unityweb", "{\"funcname\":\"bindAccount\",\"data\":{}}");
        // The choice of sign-ins: the first (Google); its stand-in signs in.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        play();
        assertEquals(0, answer(webView, callback, true).getInt("code"));
        // The account type moves away from "0" once the bind has gone through.
        assertTrue(game.waitFor(() -> !"0".equals(SdkSessionState.getInstance().getUserInfo().getType())));
    }

    @Test
    public void shareMessageSharesTheLinkAndRefusesAnEmptyOne() throws Exception {
        openCashBox();
        String link = game.server.baseUrl() + "/pages/help.html";
        // The share screen finishes on its own, so play delivers its result before the reply is
        // read.
        assertEquals(0, actionWithScreen("shareMessage", "{\"platformType\":2,\"messageType\":0,\"webPageURL\":\"" + link + "\"}",
                screen -> assertTrue(screen.isFinishing())).getInt("code"));

        // An empty webPageURL is refused with -1 and starts no screen.
        assertEquals(-1, action("shareMessage", "{\"platformType\":2,\"messageType\":0,\"webPageURL\":\"\"}").getInt("code"));
    }

    @Test
    public void helpAndTrackingActionsAnswerTheirOutcome() throws Exception {
        openCashBox();
        String role = "{\"roleId\":\"9001\",\"roleName\":\"Hero\",\"serverId\":\"7\"}";
        ShadowApplication app = shadowOf(game.activity.getApplication());
        for (String[] help : new String[][]{{"openAIHelpElva", "Help Chat"}, {"openAIHelpFAQS", "Help FAQ"}}) {
            // Each help action replies 0 and starts the help screen, whose title extra tells the
            // two apart.
            assertEquals(help[0], 0, action(help[0], role).getInt("code"));
            assertTrue(game.waitFor(() -> app.peekNextStartedActivity() != null));
            assertEquals(help[1], app.getNextStartedActivity().getStringExtra(ChatScreenActivity.EXTRA_TITLE));
        }

        // By name on "unityweb", and as a custom action of that type on "sdkweb".
        for (String name : new String[]{"trackEventAD", "trackEventTortatix"}) {
            String event = "{\"eventName\":\"" + name + "_seen\",\"info\":{\"gift\":\"a\"}}";
            assertEquals(name, 0, action(name, event).getInt("code"));
            // The same event also goes as an sdkweb custom action whose type is the action name.
            // An empty eventName gets -1.
            assertEquals(name, 0, send("sdkweb", "{\"funcname\":\"custom\",\"type\":\"" + name + "\",\"data\":" + event + "}").getInt("code"));
            assertEquals(name, -1, action(name, "{\"eventName\":\"\",\"info\":{}}").getInt("code"));
        }
        // The ad events reach the attribution SDK (the analytics upload is SDKServiceEventTest's).
        assertEquals(2, AppsFlyerLib.events.stream().filter(e -> e.contains("trackEventAD_seen")).count());
    }

    @Test
    public void openWebUrlLoadsTheAddressWithOrWithoutTheBar() throws Exception {
        openCashBox();
        String help = game.server.baseUrl() + "/pages/help.html";

        // isNeedNavigationBar 1 appends a barStyle parameter and shows the bar; 0 loads the
        // address as given and hides it.
        assertEquals(0, action("openWebURL", "{\"url\":\"" + help + "\",\"isNeedNavigationBar\":1}").getInt("code"));
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(help + "?barStyle="));
        assertTrue(barShown());

        later();
        // Spaced by later() so the guard does not drop the second openWebURL.
        assertEquals(0, action("openWebURL", "{\"url\":\"" + help + "\",\"isNeedNavigationBar\":0}").getInt("code"));
        assertEquals(help, shadowOf(webView()).getLastLoadedUrl());
        assertFalse(barShown());
    }

    @Test
    public void wechatPayAnswersFromTheWeChatReply() throws Exception {
        openCashBox();
        // Each pay gets a fresh prepayId (prepay-1, prepay-2, …), so no request repeats an earlier
        // one.
        AtomicInteger order = new AtomicInteger();
        Supplier<String> pay = () -> "{\"appId\":\"wx1001\",\"partnerId\":\"p1\",\"prepayId\":\"prepay-" + order.incrementAndGet()
                + "\",\"packageName\":\"Sign=WXPay\",\"nonceStr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

        // Without the pay app's package installed the action is refused with -1 and no screen
        // starts.
        assertEquals(-1, action("wechatPay", pay.get()).getInt("code"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.activity.getPackageManager()).installPackage(wechat);
        // The unpaid reply ends as -2 and the paid one as 0; both arrive through the
        // WXPayEntryActivity screen that play runs.
        for (boolean paid : new boolean[]{false, true}) {
            WXAPIFactory.paid = paid;
            // WeChat answers by starting the app's WXPayEntryActivity, which posts the reply.
            JSONObject answer = actionWithScreen("wechatPay", pay.get(),
                    screen -> assertEquals(WXPayEntryActivity.class, screen.getClass()));
            assertEquals(paid ? 0 : -2, answer.getInt("code"));
        }
    }

    @Test
    public void badActionsAnswerMinusOne() throws Exception {
        openCashBox();
        // Malformed JSON and a gameAddCash with no data both get -1.
        assertEquals(-1, send("unityweb", "{not json").getInt("code"));
        assertEquals(-1, send("unityweb", "{\"funcname\":\"gameAddCash\"}").getInt("code"));
    }
}
