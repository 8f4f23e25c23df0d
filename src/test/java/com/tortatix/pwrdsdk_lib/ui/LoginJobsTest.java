/*
 * Runs the account jobs a game sends through game.call ("doLogin", "doLogout", "enterUserCenter")
 * and follows the windows and messages they produce. Each test starts from a first run with an
 * empty account database; Screens.guestLogin gives the common starting point of a logged-in guest.
 * Screens.restart stands in for the next run on the same device: it reinitialises the SDK and
 * clears the recorded messages, so message counts and awaited messages after a restart concern
 * only the new run. Server state is changed between runs to steer doLogin into each of its paths.
 */
package com.tortatix.pwrdsdk_lib.ui;

import static com.tortatix.pwrdsdk_lib.ui.Screens.guestLogin;
import static com.tortatix.pwrdsdk_lib.ui.Screens.open;
import static com.tortatix.pwrdsdk_lib.ui.Screens.screen;
import static com.tortatix.pwrdsdk_lib.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.wm.shh.zx.UnityStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.base.lib.util.CallGuard;
import sdk.base.lib.util.SpHelper;

/** Unity's account jobs through jniCall: doLogin on each kind of run, doLogout, enterUserCenter. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The launched game with its recorded messages and test server.
     */
    private UnityStart game;

    @Before
    public void launch() throws Exception {
        // Starts each test on an empty account database with the config loaded.
        game = Screens.firstRun();
    }

    @After
    public void close() {
        // Shuts the game down so the next test starts from a clean launch.
        game.close();
    }

    @Test
    public void doLoginOnAFirstRunShowsTheLoginScreenAndAGuestLoginReachesUnity() {
        String[] heard = guestLogin(game);
        // On a first run doLogin asks the server for this device's accounts before showing the
        // login screen.
        assertTrue(game.server.requests.contains("POST /sdk/getTokenList"));
        // The new account is stored as login type 0, the guest type.
        assertEquals(0, game.server.state.accounts.get(heard[0]).loginType);
        assertEquals(heard[0], game.server.state.tokens.get(heard[1]).uid);
    }

    @Test
    public void doLoginOnTheNextRunLogsInWithTheStoredTokenAndNoScreen() {
        String[] first = guestLogin(game);
        // The restart clears the recorded messages, so the awaited onLogin below comes from the
        // new run.
        Screens.restart(game);
        game.call("doLogin", "");
        assertEquals(first[0] + "\t" + first[1], game.awaitMessage("AndroidHelper.onLogin"));
        assertTrue(game.server.requests.contains("POST /sdk/tokenLogin"));
        // No window was started: the stored token was enough.
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void doLoginWithATokenTheServerDroppedShowsTheTokenErrorScreen() {
        guestLogin(game);
        // Drops every token on the server so the stored one is refused on the next run.
        game.server.state.tokens.clear();
        Screens.restart(game);
        game.call("doLogin", "");
        ActivityLogin window = open(game, ActivityLogin.class);
        assertTrue(screen(window) instanceof FragmentTokenErrorUI);
        // A guest has no platform to log in with again; the way out is the login screen.
        assertEquals(View.GONE, window.findViewById(R.id.pwrdsdk_ui_token_error_again).getVisibility());
        tap(game, window, R.id.pwrdsdk_ui_token_error_other, () -> screen(window) instanceof FragmentLogin);
        // The game got no login from the refused token or from leaving the error screen.
        assertTrue(game.messages("AndroidHelper.onLogin").isEmpty());
    }

    @Test
    public void doLoginOffersAnOldGuestAccountABindFirst() {
        String[] first = guestLogin(game);
        // Turns on the server's bind offer for old guest accounts.
        game.server.state.setUseOpenBindLogic(1);
        // Moves the account's creation back by 4 × 24 × 3600 = 345600 seconds, four days, so it
        // counts as old.
        game.server.state.accounts.get(first[0]).createTime -= 4 * 24 * 3600;
        Screens.restart(game);
        game.call("doLogin", "");
        ActivityLogin window = open(game, ActivityLogin.class);
        assertTrue(screen(window) instanceof FragmentBindHint);
        // The bind offer comes before the game hears the login.
        assertTrue(game.messages("AndroidHelper.onLogin").isEmpty());

        ((CheckBox) window.findViewById(R.id.pwrdsdk_ui_bind_hint_no_more)).setChecked(true);
        // Choosing later lets the login through with the stored uid and token.
        tap(game, window, R.id.pwrdsdk_ui_bind_hint_later, () -> !game.messages("AndroidHelper.onLogin").isEmpty());
        assertEquals(first[0] + "\t" + first[1], game.awaitMessage("AndroidHelper.onLogin"));
        assertTrue(window.isFinishing());
        // The ticked box is saved as false under this preference, so the hint stays off; its
        // default is true.
        assertFalse(SpHelper.getBoolean("preference_param_show_bind_hint", true));
    }

    @Test
    public void doLogoutDropsTheLoginAndTellsUnity() throws InterruptedException {
        // Nobody logged in: nothing to drop, nothing said. (A repeat within CallGuard's window
        // would be dropped as a double tap.)
        game.call("doLogout", "");
        // Nothing was logged in, so no logout message is sent.
        assertTrue(game.messages("AndroidHelper.OnSDKLogout").isEmpty());

        String[] heard = guestLogin(game);
        // Waits out CallGuard's window so this second doLogout is not dropped as a repeat.
        Thread.sleep(CallGuard.WINDOW_MS);
        game.call("doLogout", "");
        assertEquals("succeed", game.awaitMessage("AndroidHelper.OnSDKLogout"));
        // Logging out revokes the token on the server as well as clearing the session.
        assertFalse(game.server.state.tokens.containsKey(heard[1]));
        assertNull(SdkSessionState.getInstance().getUserInfo());
    }

    @Test
    public void enterUserCenterShowsTheAccountAndItsDevicesAndSwitchesToAnotherAccountOfTheDevice() {
        String[] first = guestLogin(game);
        // A second guest, so the device holds two accounts; the false argument leaves the already
        // logged-in session to be replaced.
        LoginApi.guestLogin(game.activity, false);
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 2));
        // The session now holds the second guest, which the user center shows.
        String second = SdkSessionState.getInstance().getUserInfo().getUid();

        game.call("enterUserCenter", "");
        ActivityUserCenter center = open(game, ActivityUserCenter.class);
        // The account line is built from the uid, the default name "Guest" followed by the uid,
        // and the guest type label.
        assertEquals(center.getString(R.string.pwrdsdk_ui_center_account, second, "Guest" + second,
                center.getString(R.string.global_lib_guest)),
                ((TextView) center.findViewById(R.id.pwrdsdk_ui_center_account)).getText().toString());
        LinearLayout devices = center.findViewById(R.id.pwrdsdk_ui_center_device_list);
        // Opening the device list fills in one row, this device.
        tap(game, center, R.id.pwrdsdk_ui_center_devices, () -> devices.getChildCount() == 1);
        assertTrue(((TextView) devices.getChildAt(0).findViewById(R.id.pwrdsdk_ui_device_text)).getText().toString()
                .startsWith(center.getString(R.string.pwrdsdk_ui_center_this_device)));

        // Switch: the current account is logged out and the other account of this device is offered.
        center.findViewById(R.id.pwrdsdk_ui_center_switch).performClick();
        assertEquals("succeed", game.awaitMessage("AndroidHelper.OnSDKLogout"));
        ActivityLogin window = open(game, ActivityLogin.class);
        // With accounts stored, switching offers the token list rather than the plain login
        // screen.
        assertTrue(screen(window) instanceof FragmentLoginToken);
        LinearLayout accounts = window.findViewById(R.id.pwrdsdk_ui_login_token_accounts);
        // The list fills in asynchronously; it holds a single row, the first guest.
        assertTrue(game.waitFor(() -> accounts.getChildCount() == 1));
        assertTrue(((Button) accounts.getChildAt(0)).getText().toString().endsWith(first[0]));
        accounts.getChildAt(0).performClick();
        // The third onLogin message of the test: first guest, second guest, then the switch back.
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 3));
        assertEquals(first[0] + "\t" + first[1], game.awaitMessage("AndroidHelper.onLogin"));
    }

    @Test
    public void aMigrationCodeMadeInTheUserCenterLogsTheAccountInFromTheLoginScreen() {
        String[] first = guestLogin(game);
        game.call("enterUserCenter", "");
        ActivityUserCenter center = open(game, ActivityUserCenter.class);
        ((EditText) center.findViewById(R.id.pwrdsdk_ui_center_mcode_input)).setText("MOVE42");
        TextView made = center.findViewById(R.id.pwrdsdk_ui_center_mcode_result);
        // The result text ends with the code once the server has made it.
        tap(game, center, R.id.pwrdsdk_ui_center_mcode_create, () -> made.getText().toString().endsWith("MOVE42"));
        center.findViewById(R.id.pwrdsdk_ui_center_close).performClick();
        game.call("doLogout", "");
        game.awaitMessage("AndroidHelper.OnSDKLogout");

        // After the logout doLogin shows the login screen rather than logging in silently.
        game.call("doLogin", "");
        ActivityLogin login = open(game, ActivityLogin.class);
        login.findViewById(R.id.pwrdsdk_ui_login_migration_code).performClick();
        ActivityMigrationCodeLogin window = open(game, ActivityMigrationCodeLogin.class);
        ((EditText) window.findViewById(R.id.pwrdsdk_ui_mcode_uid)).setText(first[0]);
        ((EditText) window.findViewById(R.id.pwrdsdk_ui_mcode_code)).setText("MOVE42");
        // The uid and code typed in log that account in.
        tap(game, window, R.id.pwrdsdk_ui_mcode_login, () -> game.messages("AndroidHelper.onLogin").size() == 2);
        assertTrue(game.awaitMessage("AndroidHelper.onLogin").startsWith(first[0] + "\t"));
        // A migration-code login closes both its own window and the login window under it.
        assertTrue(window.isFinishing() && login.isFinishing());
        // A code logs in once.
        assertTrue(game.server.state.inheritCodes.isEmpty());
    }
}
