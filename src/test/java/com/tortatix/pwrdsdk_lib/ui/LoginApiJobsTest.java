/*
 * Drives the LoginApi entry points a game calls once init has finished, each against the test
 * server, and checks both what reaches the game and what the server stores. Each test starts from
 * Screens.firstRun, so the account database is empty and the config has arrived, and closes the
 * game afterwards. Results come back three ways: messages the game records under a name such as
 * AndroidHelper.onLogin, callbacks that append to the shared heard list, and windows that
 * Screens.open launches from the recorded start intents. Asynchronous steps are awaited with
 * game.waitFor, and a fixed sleep is used only where CallGuard's repeat window has to pass.
 */
package com.tortatix.pwrdsdk_lib.ui;

import static com.tortatix.pwrdsdk_lib.ui.Screens.open;
import static com.tortatix.pwrdsdk_lib.ui.Screens.screen;
import static com.tortatix.pwrdsdk_lib.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.google.gson.Gson;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.db.DbManager;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.wm.shh.zx.UnityStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.base.lib.util.CallGuard;

/** The game's LoginApi calls after init, and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiJobsTest {

    /**
     * The launched game: its recorded messages, its test server and the server's state are all
     * read through it.
     */
    private UnityStart game;
    /**
     * The game's current activity, passed to every LoginApi call; replaced after Screens.restart
     * because the restarted game has a new one.
     */
    private Activity activity;
    /**
     * Everything the tests' callbacks report, in the order they arrive; tests assert on its size
     * and contents.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each device-token result as the Gson JSON of the list, or "fail", so a test can look
     * for a uid and token pair in the text.
     */
    private final IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback deviceTokens =
            new IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback() {
                @Override
                public void onGetSuccess(List<DeviceToken> tokens) {
                    heard.add(new Gson().toJson(tokens));
                }

                @Override
                public void onGetFail() {
                    heard.add("fail");
                }
            };

    /**
     * Each test gets a fresh first run, so no account from another test is stored.
     */
    @Before
    public void launch() throws Exception {
        game = Screens.firstRun();
        activity = game.activity;
    }

    /**
     * Shuts the game down so the next test's launch starts over.
     */
    @After
    public void close() {
        game.close();
    }

    /** LoginApi.guestLogin: Unity's "uid\ttoken" of a new guest, split. */
    private String[] guest() {
        // Counting first lets the wait below work whether or not earlier logins already left
        // onLogin messages.
        int before = game.messages("AndroidHelper.onLogin").size();
        LoginApi.guestLogin(activity, true);
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() > before));
        return game.awaitMessage("AndroidHelper.onLogin").split("\t");
    }

    /** Asks for an SMS code for the number on the phone screen and types in the code the server sent. */
    private void enterPhone(ActivityPhone window, String number) {
        Spinner countries = window.findViewById(R.id.pwrdsdk_ui_phone_country);
        // The country list fills in after the window opens; the test waits for its six entries
        // before typing the number.
        assertTrue(game.waitFor(() -> countries.getCount() == 6));
        ((EditText) window.findViewById(R.id.pwrdsdk_ui_phone_number)).setText(number);
        // Sending the code is done once the server has recorded an SMS code under "1" and this
        // number; that code is then typed in.
        tap(game, window, R.id.pwrdsdk_ui_phone_send_code, () -> game.server.state.lastSmsCode("1", number) != null);
        ((EditText) window.findViewById(R.id.pwrdsdk_ui_phone_code)).setText(game.server.state.lastSmsCode("1", number));
    }

    @Test
    public void guestLoginAndLoginByGameReachUnityAndARefusedTokenShowsTheTokenErrorScreen() {
        String[] login = guest();
        // The token handed to the game is one the server knows, and it belongs to that same uid.
        assertEquals(login[0], game.server.state.tokens.get(login[1]).uid);

        LoginApi.loginByGame(activity, login[0], login[1], "ge", true);
        // guest() left one onLogin message, so a second one means loginByGame reached the game.
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 2));
        assertEquals(login[0] + "\t" + login[1], game.awaitMessage("AndroidHelper.onLogin"));

        // A token the server doesn't know; with the "fb" type the error screen offers logging in
        // with that platform again.
        LoginApi.loginByGame(activity, login[0], "expired", "fb", true);
        ActivityLogin window = open(game, ActivityLogin.class);
        assertTrue(screen(window) instanceof FragmentTokenErrorGame);
        // The button's label is built from the display name of "fb" after a round trip through its
        // type number.
        assertEquals(window.getString(R.string.pwrdsdk_ui_token_error_again, ConvertUtil.getThirdTypeName(ConvertUtil.toThirdType("fb"))),
                ((Button) window.findViewById(R.id.pwrdsdk_ui_token_error_again)).getText().toString());
    }

    @Test
    public void newGuestLoginByGameLogsOutAndHandsOverANewGuest() {
        String[] old = guest();
        // The new guest is handed over only through this callback, as "uid\ttoken".
        LoginApi.newGuestLoginByGame(activity, old[0], old[1], true, (uid, token) -> heard.add(uid + "\t" + token));
        assertEquals("succeed", game.awaitMessage("AndroidHelper.OnSDKLogout"));
        String[] fresh = heard.get(0).split("\t");
        assertFalse(fresh[0].equals(old[0]));
        assertEquals(fresh[0], game.server.state.tokens.get(fresh[1]).uid);
        // After the hand-over the session holds no user: the new guest is not logged in here.
        assertNull(SdkSessionState.getInstance().getUserInfo());
    }

    @Test
    public void loginByMobilePhoneLogsInWithTheCodeTheServerSent() {
        // Opens the phone window with no callback; success shows up as an onLogin message.
        LoginApi.loginByMobilePhone(activity);
        ActivityPhone window = open(game, ActivityPhone.class);
        enterPhone(window, "5550100");
        tap(game, window, R.id.pwrdsdk_ui_phone_submit, () -> !game.messages("AndroidHelper.onLogin").isEmpty());
        String uid = game.awaitMessage("AndroidHelper.onLogin").split("\t")[0];
        // The server keys phone accounts as the "1" used for the SMS code, a colon, then the
        // number.
        assertEquals(uid, game.server.state.phoneAccounts.get("1:5550100"));
        // A successful login closes the phone window.
        assertTrue(window.isFinishing());
    }

    @Test
    public void bindMobilePhoneBindsTheLoggedInGuest() {
        String[] login = guest();
        LoginApi.bindMobilePhone(activity, new IPwrdSdkAPICallback.IPwrdThirdBindCallback() {
            @Override
            public void onBindSuccess(String uid, String token) {
                heard.add(uid + "\t" + token);
            }

            @Override
            public void onBindFail(int code, String msg) {
                heard.add("fail " + code);
            }
        });
        ActivityPhone window = open(game, ActivityPhone.class);
        // Opened for binding, the submit button carries the bind label rather than the login one.
        assertEquals(window.getString(R.string.pwrdsdk_ui_phone_bind),
                ((TextView) window.findViewById(R.id.pwrdsdk_ui_phone_submit)).getText().toString());
        enterPhone(window, "5550199");
        tap(game, window, R.id.pwrdsdk_ui_phone_submit, () -> !heard.isEmpty());
        // Binding keeps the guest's uid and token; the callback gets them unchanged.
        assertEquals(login[0] + "\t" + login[1], heard.get(0));
        // The number now points at the guest's account on the server.
        assertEquals(login[0], game.server.state.phoneAccounts.get("1:5550199"));
    }

    @Test
    public void openTermsShowsTheTermsPageOfTheConfig() {
        LoginApi.openTerms(activity);
        ActivityLogin window = open(game, ActivityLogin.class);
        // The terms page comes from the config the test server sent, so its URL starts with the
        // server's base URL.
        assertEquals(game.server.baseUrl() + "/pages/protocol.html",
                shadowOf((WebView) window.findViewById(R.id.pwrdsdk_ui_web_view)).getLastLoadedUrl());
        // Back leaves the terms page by closing the whole window.
        window.onBackPressed();
        assertTrue(window.isFinishing());
    }

    @Test
    public void openPrivacyTipsShowsTheTermsUntilTheyAreAgreed() throws InterruptedException {
        LoginApi.openPrivacyTips(activity, () -> heard.add("agree"));
        ActivityPrivacyPolicy window = open(game, ActivityPrivacyPolicy.class);
        assertEquals("Please read the privacy policy: " + game.server.baseUrl() + "/pages/privacy.html",
                ((TextView) window.findViewById(R.id.pwrdsdk_ui_legal_content)).getText().toString());
        // Agreeing runs the callback once and closes the window.
        tap(game, window, R.id.pwrdsdk_ui_legal_agree, () -> heard.size() == 1);
        assertTrue(window.isFinishing());
        // The agreement is counted on the server.
        assertEquals(1, game.server.state.privacyAgree);

        // Agreed on the server: the game hears it with no screen. (A repeat within CallGuard's
        // window would be dropped as a double tap.)
        Thread.sleep(CallGuard.WINDOW_MS);
        // The server now has the agreement, so this call only runs the callback.
        LoginApi.openPrivacyTips(activity, () -> heard.add("agree"));
        assertTrue(game.waitFor(() -> heard.size() == 2));
        // No window was started for the second call.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void disagreeingToThePrivacyTermsTwiceTellsTheGame() {
        // The SDK's own callback is kept so that success, failure and cancel still reach the game;
        // only onDisagreePrivacy is taken over.
        IPwrdSdkAPICallback.IPwrdLoginCallback sdk = SdkSessionState.getInstance().getLoginCallback();
        SdkSessionState.getInstance().setLoginCallback(new IPwrdSdkAPICallback.IPwrdLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token, String nickname) {
                sdk.onLoginSuccess(uid, token, nickname);
            }

            @Override
            public void onLoginFail(int code, String msg, String nickname) {
                sdk.onLoginFail(code, msg, nickname);
            }

            @Override
            public void onLoginCancel() {
                sdk.onLoginCancel();
            }

            @Override
            public void onDisagreePrivacy() {
                heard.add("disagree");
            }
        });
        LoginApi.openPrivacyTips(activity, () -> heard.add("agree"));
        ActivityPrivacyPolicy window = open(game, ActivityPrivacyPolicy.class);
        TextView content = window.findViewById(R.id.pwrdsdk_ui_legal_content);
        // The first refusal only swaps the text for a warning and keeps the window open.
        window.findViewById(R.id.pwrdsdk_ui_legal_disagree).performClick();
        assertEquals("The game can't be played without agreeing to the privacy policy.", content.getText().toString());
        // The second refusal reports it to the game and closes the window; agree is never heard.
        tap(game, window, R.id.pwrdsdk_ui_legal_disagree, () -> !heard.isEmpty());
        assertEquals("[disagree]", heard.toString());
        assertTrue(window.isFinishing());
        // The server is told the terms were read even though they were refused, and its agree
        // count stays at zero.
        assertTrue(game.server.requests.contains("POST /sdk/notifyPrivacyRead"));
        assertEquals(0, game.server.state.privacyAgree);
    }

    @Test
    public void getDeviceTokensGivesTheStoredAccountsOrElseTheServersAfterTheTerms() {
        String[] login = guest();
        LoginApi.getDeviceTokens(activity, deviceTokens);
        assertTrue(game.waitFor(() -> heard.size() == 1));
        // The stored account's uid and token appear side by side in the JSON; the message on
        // failure is the JSON itself.
        assertTrue(heard.get(0), heard.get(0).contains("\"uid\":\"" + login[0] + "\",\"token\":\"" + login[1] + "\""));
        // A guest account is reported with the type name "ge".
        assertTrue(heard.get(0).contains("\"type\":\"ge\""));

        // The stored accounts are gone (the game's data cleared) and the privacy switch is on: the
        // terms come first, then the server's accounts of this device.
        DbManager.getInstance().clearAccounts();
        game.server.state.setPrivacy(1, 0);
        // The restarted game has a new activity, which later calls must use.
        activity = Screens.restart(game);
        // Waits for the new init to reach the legal state that makes getDeviceTokens show the
        // terms first.
        assertTrue(game.waitFor(() -> SdkSessionState.getInstance().getLegalState() == 1));
        LoginApi.getDeviceTokens(activity, deviceTokens);
        ActivityPrivacyPolicy terms = open(game, ActivityPrivacyPolicy.class);
        // While the terms are up nothing has been delivered yet.
        assertEquals(1, heard.size());
        tap(game, terms, R.id.pwrdsdk_ui_legal_agree, () -> heard.size() == 2);
        // The server's list for this device still holds the guest from the first run.
        assertTrue(heard.get(1), heard.get(1).contains("\"uid\":\"" + login[0] + "\",\"token\":\"" + login[1] + "\""));
    }

    @Test
    public void deleteAccountByGameLogsOutAndTheNextLoginOffersRecoveryOrDeletion() {
        String[] login = guest();
        // Any failure is recorded; the final check expects none from either delete.
        LoginApi.deleteAccountByGame(activity, (code, msg) -> heard.add("fail " + code));
        assertEquals("succeed", game.awaitMessage("AndroidHelper.OnSDKLogout"));
        // Deleting only stamps deletedAt on the server; the account itself stays, which is what
        // makes recovery possible.
        assertTrue(game.server.state.accounts.get(login[0]).deletedAt != 0);

        LoginApi.loginByGame(activity, login[0], login[1], "ge", true);
        ActivityLogin window = open(game, ActivityLogin.class);
        // Logging in to a deleted account opens the recovery screen instead of reaching the game.
        assertTrue(screen(window) instanceof FragmentAccountRecovery);
        assertTrue(((TextView) window.findViewById(R.id.pwrdsdk_ui_recovery_hint)).getText().toString()
                .startsWith("The account was deleted; it can be recovered until "));
        // Recovering logs the account in, the second onLogin message of this test.
        tap(game, window, R.id.pwrdsdk_ui_recovery_recover, () -> game.messages("AndroidHelper.onLogin").size() == 2);
        String[] back = game.awaitMessage("AndroidHelper.onLogin").split("\t");
        assertEquals(login[0], back[0]);
        // Recovery clears the deletion stamp.
        assertEquals(0, game.server.state.accounts.get(login[0]).deletedAt);

        // Deleted again: "delete now" removes it from the server and shows the login screen.
        LoginApi.deleteAccountByGame(activity, (code, msg) -> heard.add("fail " + code));
        // This time the test waits for the server's stamp rather than the logout message.
        assertTrue(game.waitFor(() -> game.server.state.accounts.get(login[0]).deletedAt != 0));
        // The token from the recovery login is used, since it is the one the game was last given.
        LoginApi.loginByGame(activity, back[0], back[1], "ge", true);
        ActivityLogin again = open(game, ActivityLogin.class);
        // "Delete now" leaves the recovery screen for the plain login screen.
        tap(game, again, R.id.pwrdsdk_ui_recovery_delete, () -> screen(again) instanceof FragmentLogin);
        // This removes the account from the server entirely, unlike the first delete.
        assertFalse(game.server.state.accounts.containsKey(login[0]));
        assertTrue(heard.isEmpty());
    }
}
