/*
 * Runs the game-facing settings, domain and lifecycle calls against a game launched by UnityStart,
 * which brings its own local server and state. Each test checks the side effects these calls
 * leave: the latest dialog and the PwrdSDK log lines, the device ids and the stored token, the
 * intent started for the help chat, AppsFlyer events, and analytics events either in EventDatabase
 * or on the server. close restores debug mode, logging, the platform key and the extra params
 * because these settings are shared between tests, and then closes the game.
 */
package com.tortatix.pwrdsdk_lib.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;
import com.brimemex.pwm.R;
import com.ljoy.chatbot.sdk.ChatScreenActivity;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.pwim.UnityPlayerActivity;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.wm.shh.zx.UnityStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
/** SettingsApi, DomainConfigApi and LifecycleApi as the game calls them around the start. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    /**
     * Launched game; tests reach its activity, its server state and its waitFor and awaitMessage
     * helpers through it.
     */
    private UnityStart game;

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
        // AppsFlyerLib.events is static, so events from the launch and from earlier tests are
        // cleared first.
        AppsFlyerLib.events.clear();
    }

    @After
    public void close() {
        SettingsApi.setDebugMode(true);
        SettingsApi.setLogEnabled(false);
        DomainConfigApi.setPlatformKey("");
        DomainConfigApi.setExtraParams(null);
        game.close();
    }

    /**
     * Text of the latest dialog's message view, or null when no dialog has been shown.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loggingShowsTheDebugDialogsAndDebugModeGuardsTheTheme() {
        // A new game session whose init has not finished.
        LifecycleApi.init(game.activity);
        // With logging on and init not finished, getLocalLanguages returns an empty list and shows
        // a dialog that names the call.
        SettingsApi.enableLogging();
        assertTrue(PwrdSdkFacade.getLocalLanguages(game.activity).isEmpty());
        assertTrue(dialogText(), dialogText().contains("\"getLocalLanguages\""));

        // A game screen without the SDK theme does not start the SDK while debug mode is on.
        Activity plain = Robolectric.buildActivity(ChatScreenActivity.class).setup().get();
        // ChatScreenActivity lacks the SDK theme, so with debug mode on, init is refused: a dialog
        // names PwrdSDKTheme.AppCompat.Game and "theme is error" is logged.
        PwrdSdkFacade.init(plain, null, null, null);
        assertTrue(dialogText(), dialogText().contains("PwrdSDKTheme.AppCompat.Game"));
        assertTrue(ShadowLog.getLogsForTag("PwrdSDK").stream().anyMatch(l -> l.msg.contains("theme is error")));
        // Clears the recorded dialogs, so the null check below sees only dialogs shown after
        // logging is turned off.
        ShadowDialog.reset();

        // Logging off: the same calls are refused silently.
        SettingsApi.setLogEnabled(false);
        // Log count before the refused calls; it must not grow while logging is off.
        int logged = ShadowLog.getLogsForTag("PwrdSDK").size();
        assertNull(PwrdSdkFacade.getUserInfo(game.activity));
        PwrdSdkFacade.init(plain, null, null, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(logged, ShadowLog.getLogsForTag("PwrdSDK").size());
        // Every line is already written: the exit has nothing left to flush.
        LifecycleApi.onAppExit();
        assertEquals(logged, ShadowLog.getLogsForTag("PwrdSDK").size());

        // With debug mode off, the same screen without the theme is accepted and init runs to the
        // end.
        SettingsApi.setDebugMode(false);
        PwrdSdkFacade.init(plain, () -> { }, null, null);
        assertTrue(game.waitFor(() -> SdkSessionState.getInstance().isInitFinished()));
    }

    @Test
    public void platformKeyAndExtraParamsReachTheDeviceIdAndTheHelpChat() {
        DomainConfigApi.setPlatformKey("platform-key-7");
        DomainConfigApi.setExtraParams(Collections.singletonMap("vipLevel", "3"));
        // The platform key is reported as the ndid device id.
        assertEquals("platform-key-7", PwrdSdkFacade.getDeviceIds(game.activity).get("ndid"));
        LoginApi.guestLogin(game.activity, false);
        game.awaitMessage("AndroidHelper.onLogin");
        // After a guest login, the token the server issued carries the same ndid.
        assertEquals("platform-key-7", game.server.state.tokens.values().iterator().next().ndid);

        PwrdSdkFacade.openAiHelpAlt(game.activity, "9001", "Neo", "7", null);
        // The chat is started through the application, so the intent is read from the
        // application's shadow rather than the activity's.
        assertTrue(game.waitFor(() -> shadowOf(game.activity.getApplication()).peekNextStartedActivity() != null));
        String chat = shadowOf(game.activity.getApplication()).getNextStartedActivity()
                .getStringExtra(ChatScreenActivity.EXTRA_TEXT);
        // Extra params are written into the chat text as key=value.
        assertTrue(chat, chat.contains("vipLevel=3"));
    }

    private Intent deepLink() {
        // The link's scheme is sdkgame followed by the R.string.facebook_app_id string, with host
        // event and with eventName and campaign as query fields.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("sdkgame" + game.activity.getString(R.string.facebook_app_id)
                + "://event?eventName=springSale&campaign=mail"));
    }

    private boolean saleRecorded() {
        // The AppsFlyer event for eventName springSale is named af_springSale and carries the
        // campaign field.
        return AppsFlyerLib.events.stream().anyMatch(e -> e.startsWith("af_springSale ") && e.contains("campaign=mail"));
    }

    /** The analytics event is stored for upload, or already uploaded. */
    private boolean logged(String eventKey) {
        // Both places are searched because an uploaded event may no longer be in the local batch.
        for (Event e : EventDatabase.getInstance().queryBatch(game.activity, true, 1000)) {
            if (eventKey.equals(e.getEventKey())) {
                return true;
            }
        }
        // The list is read under its own monitor, the lock the server side uses when it appends to
        // it.
        synchronized (game.server.state.logEvents) {
            return game.server.state.logEvents.stream().anyMatch(e -> eventKey.equals(e.event.get("eventKey")));
        }
    }

    @Test
    public void aDeepLinkIsRecordedAtOnceAndAPauseIsLogged() {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game.activity, deepLink());
        // Init finished at launch, so onNewIntent records the link before it returns.
        assertTrue(saleRecorded());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game.activity);
        // The pause event is logged asynchronously, hence the wait.
        assertTrue(game.waitFor(() -> logged("sessionPause")));
    }

    @Test
    public void aDeepLinkBeforeInitIsParkedUntilInitEnds() {
        // The game starts again and gets the link before its init has finished.
        LifecycleApi.init(game.activity);
        // Only create() runs, and the new intent arrives while init is still running.
        ActivityController<UnityPlayerActivity> again = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        again.newIntent(deepLink());
        // Parked: nothing is recorded while init has not finished.
        assertFalse(saleRecorded());
        assertTrue(game.waitFor(() -> SdkSessionState.getInstance().isInitFinished()));
        // Once init finishes, the parked link is recorded.
        assertTrue(game.waitFor(this::saleRecorded));
    }
}
