/*
 * Runs third-party login, bind and user check for each platform name, playing each sign-in as the
 * user through signIn. signIn builds with Robolectric the screen the SDK starts for a result and
 * hands its result back to the starting activity; for a negative request code it builds the app's
 * WXEntryActivity instead, and it drives web logins through the page or a redirect. Logins reach
 * Unity as AndroidHelper.onLogin messages, read as uid and token split at a tab, while bind, check
 * and wrapped login callbacks append to heard. Each platform SDK class has a static cancelNext
 * flag that makes its next sign-in cancel, and close resets them all so that no cancel carries
 * into the next test. The server's accounts, tokens, third accounts and requests are read directly
 * to match each login with the account the server holds.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.brimemex.pwm.wxapi.WXEntryActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.nhn.android.naverlogin.OAuthLogin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_login.LoginListener;
import com.tortatix.pwrdsdk_login.ThirdLoginManager;
import com.tortatix.pwrdsdk_login.ThirdLoginInfo;
import com.tortatix.pwrdsdk_login.base.WebViewLoginActivity;
import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import sdk.base.lib.util.CallGuard;

/** Third-party login, bind and user check from the start, each platform through its sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobsTest {

    /**
     * Platform strings as the SDK takes them; ConvertUtil.toThirdType turns each into the numeric
     * type that the server's third-account keys start with.
     */
    private static final String[] PLATFORMS = {"google", "fb", "gp", "vk", "naver", "line", "wechat", "twitter",
            "yandex", "mailru", "infiplay", "huawei"};

    private UnityStart game;
    /**
     * Callbacks append here in arrival order; tests wait on its size because answers come after
     * the starting call returns.
     */
    private final List<String> heard = new ArrayList<>();

    private final IPwrdSdkAPICallback.IPwrdThirdBindCallback bind = new IPwrdSdkAPICallback.IPwrdThirdBindCallback() {
        @Override
        public void onBindSuccess(String uid, String token) {
            heard.add("bound " + uid + " " + token);
        }

        @Override
        public void onBindFail(int code, String msg) {
            heard.add("bind failed " + code);
        }
    };

    private final IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback check = new IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback() {
        @Override
        public void onCheckSuccess(String uid, String thirdType, String username, String avatar) {
            heard.add("found " + uid + " " + thirdType);
        }

        @Override
        public void onCheckIsNull() {
            heard.add("none");
        }

        @Override
        public void onCheckFail(int code, String msg) {
            heard.add("check failed " + code);
        }
    };

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // WeChat's package is installed for every test, so WeChat counts as present in each.
        shadowOf(game.activity.getPackageManager()).installPackage(wechat);
    }

    @After
    public void close() {
        game.close();
        // The chained assignment sets all six static flags back to false.
        GoogleSignIn.cancelNext = LoginManager.cancelNext = VK.cancelNext = OAuthLogin.cancelNext = LineLoginApi.cancelNext
                = WXAPIFactory.cancelNext = false;
    }

    /**
     * Starts a login, bind or check from the window and plays its sign-in as the user: the platform's
     * screen answers and the window gets its result. WeChat answers through the app's entry activity;
     * Naver's sign-in has no screen.
     */
    private void signIn(Activity window, Runnable start, boolean cancel) throws Exception {
        // Waits out CallGuard's window so this start is not dropped as a double tap of the
        // previous one.
        Thread.sleep(CallGuard.WINDOW_MS + 50);
        // Clearing the queue makes the lookup below return what this start launched, not an
        // earlier leftover.
        shadowOf(window).clearNextStartedActivities();
        start.run();
        ShadowActivity.IntentForResult started = shadowOf(window).getNextStartedActivityForResult();
        // Nothing was started for a result, as with Naver, so there is no screen to answer.
        if (started == null) {
            return;
        }
        // WeChat's answer is delivered by building the app's entry activity from the same intent;
        // no result goes back to the window.
        if (started.requestCode < 0) {
            Robolectric.buildActivity(WXEntryActivity.class, started.intent).create();
            return;
        }
        // The class named in the intent's component is loaded and built with setup, running its
        // lifecycle through resume, which is where its result gets set.
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        if (screen instanceof WebViewLoginActivity) {
            signInOnWebPage((WebViewLoginActivity) screen, cancel);
        }
        // Passes the screen's result code and data back to the window, as the system does when a
        // started-for-result screen finishes.
        shadowOf(window).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The web login screen: back cancels. InfiPlay's page (on the stand-in server) is filled in and its
     * redirect followed; Mail.ru's OAuth page answers with its redirect carrying a token.
     */
    private void signInOnWebPage(WebViewLoginActivity screen, boolean cancel) throws Exception {
        if (cancel) {
            screen.onBackPressed();
            return;
        }
        WebView webView = screen.findViewById(R.id.pwrdsdk_login_web_view);
        HttpUrl page = HttpUrl.get(shadowOf(webView).getLastLoadedUrl());
        String redirect;
        // Pages on the test server's base URL are InfiPlay's; any other page is taken as
        // Mail.ru's.
        if (page.toString().startsWith(game.server.baseUrl())) {
            // Redirects are not followed so that the form post's Location header can be read and
            // handed to the WebView client.
            OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
            String html;
            try (Response answer = browser.newCall(new Request.Builder().url(page).build()).execute()) {
                html = answer.body().string();
            }
            // The regex takes the action of the first post form; on a miss, assertTrue shows the
            // HTML as its message.
            Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
            assertTrue(html, form.find());
            try (Response answer = browser.newCall(new Request.Builder().url(page.resolve(form.group(1)))
                    .post(new FormBody.Builder().add("login", "neo").add("password", "secret").build()).build()).execute()) {
                // Location may be relative, so it is resolved against the page URL.
                redirect = page.resolve(answer.header("Location")).toString();
            }
        } else {
            // The token is "mr" plus the page's client_id; for example, client_id 123 gives
            // access_token=mr123.
            redirect = "https://connect.mail.ru/oauth/success.html#access_token=mr" + page.queryParameter("client_id")
                    + "&token_type=bearer&x_mailru_vid=42";
        }
        // Giving the redirect to the client's shouldOverrideUrlLoading is how the login screen
        // sees its callback URL and sets its result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /** Unity's next onLogin after the given count: uid and token. */
    private String[] nextLogin(int before) {
        // Waits until the count passes before, then splits the message body at the tab into uid at
        // [0] and token at [1].
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() > before));
        return game.awaitMessage("AndroidHelper.onLogin").split("\t");
    }

    private String[] thirdLogin(String platform) throws Exception {
        // Counted before the sign-in starts, so the message awaited is the one this login
        // produces.
        int before = game.messages("AndroidHelper.onLogin").size();
        signIn(game.activity, () -> LoginApi.thirdLoginByGame(game.activity, platform, true), false);
        return nextLogin(before);
    }

    private String[] guestLogin() {
        int before = game.messages("AndroidHelper.onLogin").size();
        LoginApi.guestLogin(game.activity, false);
        return nextLogin(before);
    }

    /** The server's account of the platform's user (the one user of that platform here). */
    private String accountOf(String platform) {
        // Third-account keys begin with the numeric type and a colon; for example, type 5 gives
        // the prefix "5:", and the matching value is the account uid.
        String type = ConvertUtil.toThirdType(platform) + ":";
        return game.server.state.thirdAccounts.entrySet().stream().filter(e -> e.getKey().startsWith(type))
                .findFirst().get().getValue();
    }

    @Test
    public void eachPlatformsLoginGivesTheGameTheServersAccountForThatUser() throws Exception {
        for (String platform : PLATFORMS) {
            String[] login = thirdLogin(platform);
            // The platform name is the assertion message, so a failure names the platform.
            assertEquals(platform, accountOf(platform), login[0]);
            // The token Unity received must map on the server to that same uid.
            assertEquals(platform, login[0], game.server.state.tokens.get(login[1]).uid);
        }
        // InfiPlay's account is the one its page's redirect named.
        assertEquals("neo", game.server.state.accounts.get(accountOf("infiplay")).username);
        // Each platform is logged out once its login ends: LINE's client forgot the channel's token.
        assertTrue(game.activity.getSharedPreferences("linesdk.standin.tokens", 0).getAll().isEmpty());
        // The platforms' own calls (WeChat, Yandex, Huawei, Mail.ru) and InfiPlay's page reached the setting's server.
        assertTrue(game.server.requests.containsAll(Arrays.asList("GET /sns/oauth2/access_token", "GET /sns/userinfo",
                "GET /info", "POST /oauth2/v3/token", "GET /platform/api", "GET /login/index.html", "POST /login/index.html")));
    }

    @Test
    public void cancellingThePlatformsSignInIsTheLoginCallbacksCancelAndUnityHearsNothing() throws Exception {
        // Twitter, Yandex and Huawei report a cancelled sign-in as a failure. The web logins cancel by back.
        String[] platforms = {"google", "gp", "fb", "vk", "naver", "line", "wechat", "mailru", "infiplay"};
        // Mail.ru and InfiPlay have no flag here; they cancel by back on the web page, and
        // getOrDefault below runs a no-op for them.
        Map<String, Runnable> cancelNext = Map.of("google", () -> GoogleSignIn.cancelNext = true,
                "gp", () -> GoogleSignIn.cancelNext = true, "fb", () -> LoginManager.cancelNext = true,
                "vk", () -> VK.cancelNext = true, "naver", () -> OAuthLogin.cancelNext = true,
                "line", () -> LineLoginApi.cancelNext = true, "wechat", () -> WXAPIFactory.cancelNext = true);
        List<Integer> types = new ArrayList<>();
        for (String platform : platforms) {
            types.add(ConvertUtil.toThirdType(platform));
        }
        // The server's config (asked for after init) sets the offered types; these are offered instead.
        assertTrue(game.waitFor(() -> !SdkSessionState.getInstance().getLoginTypes().isEmpty()));
        // Set only after waitFor, so the config's arrival cannot replace these types.
        SdkSessionState.getInstance().setLoginTypes(types);
        // No stored account, as on a new install: doLogin shows the login screen.
        DbManager.getInstance().clearAccounts();
        // What the login callback the game gave at init is told, before SDKService passes it on to Unity.
        IPwrdSdkAPICallback.IPwrdLoginCallback sdkService = SdkSessionState.getInstance().getLoginCallback();
        SdkSessionState.getInstance().setLoginCallback(new IPwrdSdkAPICallback.IPwrdLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token, String nickname) {
                heard.add("success");
                sdkService.onLoginSuccess(uid, token, nickname);
            }

            @Override
            public void onLoginFail(int code, String msg, String nickname) {
                heard.add("fail " + code);
                sdkService.onLoginFail(code, msg, nickname);
            }

            @Override
            public void onLoginCancel() {
                heard.add("cancel");
                sdkService.onLoginCancel();
            }

            @Override
            public void onDisagreePrivacy() {
                heard.add("disagree");
                sdkService.onDisagreePrivacy();
            }
        });
        // Counted here, so any message sent to Unity during the nine cancels shows in the last
        // comparison.
        int messages = UnityPlayer.messages.size();
        for (String platform : platforms) {
            shadowOf(game.activity).clearNextStartedActivities();
            game.call("doLogin", "");
            // doLogin starts the login screen after the call returns, so this waits until an
            // intent is queued.
            assertTrue(game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null));
            ActivityController<ActivityLogin> screen = Robolectric.buildActivity(ActivityLogin.class,
                    shadowOf(game.activity).getNextStartedActivity()).setup();
            LinearLayout buttons = screen.get().findViewById(R.id.pwrdsdk_ui_login_types);
            // The platform's button is found by its label, pwrdsdk_ui_login_with formatted with
            // the platform name, among the login-type buttons.
            String label = screen.get().getString(R.string.pwrdsdk_ui_login_with, platform);
            // The flag must be armed before the button is pressed inside signIn.
            cancelNext.getOrDefault(platform, () -> { }).run();
            signIn(screen.get(), () -> {
                for (int i = 0; i < buttons.getChildCount(); i++) {
                    if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                        buttons.getChildAt(i).performClick();
                    }
                }
            }, true);
            // Cancelling finishes the login screen; the controller is then taken through pause,
            // stop and destroy before the next platform.
            assertTrue(platform, game.waitFor(() -> screen.get().isFinishing()));
            screen.pause().stop().destroy();
            // remove(0) takes one entry per platform, so an extra or missing callback shows up as
            // a mismatch for that platform or the next.
            assertEquals(platform, "cancel", heard.remove(0));
        }
        // SDKService passes a cancel on to nobody: Unity hears nothing.
        assertEquals(messages, UnityPlayer.messages.size());
        // No sign-in completed, so the server never received a third-party login.
        assertFalse(game.server.requests.contains("POST /sdk/thirdLogin"));
    }

    @Test
    public void aLoginStartedFromTheCancelCallbackGetsItsOwnResult() throws Exception {
        LoginListener retry = new LoginListener() {
            @Override
            public void onLoginFail(Throwable throwable) {
                heard.add("retry failed");
            }

            @Override
            public void onLoginCancel() {
                heard.add("retry cancelled");
            }

            @Override
            public void onLoginSuccess(ThirdLoginInfo info) {
                heard.add("retry signed in");
            }
        };
        // The flag affects only the next sign-in, as the retry's success below shows.
        GoogleSignIn.cancelNext = true;
        signIn(game.activity, () -> ThirdLoginManager.getInstance().login(game.activity, "google", new LoginListener() {
            @Override
            public void onLoginFail(Throwable throwable) {
                heard.add("failed");
            }

            @Override
            public void onLoginCancel() {
                heard.add("cancelled");
                // The retry starts from inside the cancel callback, while the first login's result
                // is still being handled.
                ThirdLoginManager.getInstance().login(game.activity, "google", retry);
            }

            @Override
            public void onLoginSuccess(ThirdLoginInfo info) {
                heard.add("signed in");
            }
        }), true);
        // The retry's sign-in screen, started from the callback, answers to the game's activity.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(game.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Exactly two entries: the first listener hears only its cancel, and the retry hears only
        // its success.
        assertEquals(Arrays.asList("cancelled", "retry signed in"), heard);
    }

    @Test
    public void bindingTheGuestMakesItThePlatformUsersAccount() throws Exception {
        // guest[0] is the uid and guest[1] the token.
        String[] guest = guestLogin();

        signIn(game.activity, () -> LoginApi.bindThirdByGame(game.activity, guest[0], guest[1], "google", true, bind), false);
        assertTrue(game.waitFor(() -> !heard.isEmpty()));
        // The bind callback returns the guest's own uid and token.
        assertEquals(Arrays.asList("bound " + guest[0] + " " + guest[1]), heard);

        // That Google user's login now gives the guest's account.
        assertEquals(guest[0], thirdLogin("google")[0]);

        // Another guest can't have the same Google user: the server's refusal reaches the game's callback.
        String[] other = guestLogin();
        heard.clear();
        signIn(game.activity, () -> LoginApi.bindThirdByGame(game.activity, other[0], other[1], "google", true, bind), false);
        assertTrue(game.waitFor(() -> !heard.isEmpty()));
        assertEquals(Arrays.asList("bind failed 20003"), heard);
    }

    @Test
    public void checkFindsTheAccountOfAKnownPlatformUserAndNoneForANewOne() throws Exception {
        // The fb login creates the server's account for that user first, so the check below can
        // find it.
        String uid = thirdLogin("fb")[0];

        signIn(game.activity, () -> LoginApi.checkThirdUserByGame(game.activity, "fb", true, check), false);
        // Waiting for each answer before starting the next check fixes the order of entries in
        // heard.
        assertTrue(game.waitFor(() -> heard.size() == 1));
        signIn(game.activity, () -> LoginApi.checkThirdUserByGame(game.activity, "vk", true, check), false);
        assertTrue(game.waitFor(() -> heard.size() == 2));
        // No vk user has logged in during this test, so its check reports none rather than a
        // failure.
        assertEquals(Arrays.asList("found " + uid + " fb", "none"), heard);
    }
}
