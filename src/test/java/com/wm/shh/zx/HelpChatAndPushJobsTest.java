/*
 * Drives the help chat, the FAQ, the languages and push registration on a game launched for each
 * test. It calls them both through game.call, the entry point the game uses, and through the SDK's
 * public classes. The chat and the FAQ both start ChatScreenActivity, so awaitChatScreen waits for
 * a started activity and returns its intent, and the tests check its title and text. The open
 * callback records "opened" or "failed" in heard. CallGuard drops a call repeated within its
 * window, so launch and the push test sleep for that window before any call that could look like a
 * repeat.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brimemex.pwm.R;
import com.ljoy.chatbot.sdk.ChatScreenActivity;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_lib.ui.ActivityTransparent;

import sdk.base.lib.util.CallGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The help chat and FAQ, the languages, and push registration, from the start. */
@RunWith(RobolectricTestRunner.class)
public class HelpChatAndPushJobsTest {

    private UnityStart game;
    private final List<String> heard = new ArrayList<>();
    private final IPwrdSdkAPICallback.IOpenAIHelpCallback open = new IPwrdSdkAPICallback.IOpenAIHelpCallback() {
        @Override
        public void onOpenSuccess() {
            heard.add("opened");
        }

        @Override
        public void onOpenFail() {
            heard.add("failed");
        }
    };

    @Before
    public void launch() throws Exception {
        // A new game process: no call of the last one is a repeat.
        Thread.sleep(CallGuard.WINDOW_MS);
        game = UnityStart.launch();
    }

    @After
    public void close() {
        game.close();
    }

    private Intent awaitChatScreen() {
        // The screen may start in a later looper task, after the config request, so the test polls
        // instead of checking once.
        game.waitFor(() -> shadowOf(game.activity.getApplication()).peekNextStartedActivity() != null);
        // Popping the intent means a later awaitChatScreen or null check sees only screens started
        // after this one.
        Intent started = shadowOf(game.activity.getApplication()).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void showContactOpensTheChatThenTheFaqOpensAtOnce() {
        // ShowContact takes the role as JSON, and its fields show up in the chat screen's text, as
        // the checks below confirm.
        game.call("ShowContact", "{\"roleName\":\"Neo\",\"gameServerId\":\"7\",\"roleId\":\"9001\"}");
        Intent chat = awaitChatScreen();
        assertEquals("Help Chat", chat.getStringExtra(ChatScreenActivity.EXTRA_TITLE));
        String text = chat.getStringExtra(ChatScreenActivity.EXTRA_TEXT);
        assertTrue(text, text.contains("user: Neo") && text.contains("extra: 7") && text.contains("roleId=9001"));
        // The first open fetches the chat config from the server.
        assertTrue(game.server.requests.contains("POST /sdk/getConfig"));

        // The request log is cleared so the FAQ check can show that opening the FAQ sends no
        // request.
        game.server.requests.clear();
        PwrdSDKUIPlatform.getInstance().openAIHelpFAQS(game.activity, "9001", "Neo", "7", open);
        Intent faq = awaitChatScreen();
        assertEquals("[opened]", heard.toString());
        assertEquals("Help FAQ", faq.getStringExtra(ChatScreenActivity.EXTRA_TITLE));
        assertTrue(faq.getStringExtra(ChatScreenActivity.EXTRA_TEXT).contains("serverId=7"));
        // Once the chat SDK is up, no config is fetched again.
        assertTrue(game.server.requests.isEmpty());
    }

    @Test
    public void withoutChatSettingsTheFaqFailsWithTheToastAndStaysClosedLater() {
        // With the chat settings switched off on the server, the FAQ fails: the callback hears
        // "failed", the not-configured toast shows and no screen starts.
        game.server.state.setAiHelpConfigured(false);
        PwrdSDKUIPlatform.getInstance().openAIHelpFAQS(game.activity, "9001", "Neo", "7", open);
        assertTrue(game.waitFor(() -> !heard.isEmpty()));
        assertEquals("[failed]", heard.toString());
        game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(game.activity.getString(R.string.global_lib_service_not_config), ShadowToast.getTextOfLatestToast());
        // A null here shows that the failed FAQ left no start queued.
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());

        // The settings come later: the chat opens alone, not the FAQ that already failed.
        game.server.state.setAiHelpConfigured(true);
        game.call("ShowContact", "{\"roleName\":\"Neo\",\"gameServerId\":\"7\",\"roleId\":\"9001\"}");
        assertEquals("Help Chat", awaitChatScreen().getStringExtra(ChatScreenActivity.EXTRA_TITLE));
        // A null here shows that the earlier failed FAQ was not replayed after the chat opened.
        assertNull(shadowOf(game.activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void localLanguagesComeFromTheServerAndTheGamesLanguageReachesTheChat() {
        // The languages come from the server after launch, so the test waits for the list to
        // become non-empty.
        assertTrue(game.waitFor(() -> !PwrdSdkFacade.getLocalLanguages(game.activity).isEmpty()));
        assertEquals("[en, de, fr, es, pt]", PwrdSdkFacade.getLocalLanguages(game.activity).toString());

        // The game's code GER reaches the chat as "language: de", as the text check shows.
        game.call("SetSDKLanguage", "GER");
        game.call("ShowContact", "{\"roleName\":\"Neo\",\"gameServerId\":\"7\",\"roleId\":\"9001\"}");
        assertTrue(awaitChatScreen().getStringExtra(ChatScreenActivity.EXTRA_TEXT).contains("language: de"));
    }

    @Test
    public void roleLoginRegistersPushOnceTheTermsAreAgreed() throws Exception {
        LoginApi.guestLogin(game.activity, false);
        String uid = game.awaitMessage("AndroidHelper.onLogin").split("\t")[0];

        // The first role login after the guest login opens the push terms screen instead of
        // registering right away.
        game.call("OnRoleLogin", "{\"gameServerName\":\"S1\",\"gameServerId\":\"7\",\"roleId\":\"9001\",\"lv\":\"3\"}");
        Intent terms = shadowOf(game.activity).getNextStartedActivity();
        // The started screen is built from its intent so the test can read its text and click its
        // buttons.
        Activity screen = Robolectric.buildActivity(ActivityTransparent.class, terms).setup().get();
        assertEquals("Notifications are sent with your agreement only.",
                ((TextView) screen.findViewById(R.id.pwrdsdk_ui_push_content)).getText().toString());
        // Agreeing registers push for the uid with this role's id, the server id and openPush set
        // to "1".
        screen.findViewById(R.id.pwrdsdk_ui_push_agree).performClick();
        assertTrue(game.waitFor(() -> game.server.state.pushRegistrations.containsKey(uid)));
        Map<String, String> first = game.server.state.pushRegistrations.get(uid);
        assertEquals("9001", first.get("gameRoleId"));
        assertEquals("7", first.get("gameServerId"));
        assertEquals("1", first.get("openPush"));

        // Agreed once: the next role registers with the same token and no question.
        Thread.sleep(CallGuard.WINDOW_MS);
        game.call("OnRoleLogin", "{\"gameServerName\":\"S2\",\"gameServerId\":\"8\",\"roleId\":\"9002\",\"lv\":\"1\"}");
        // The registration stored for the same uid is replaced, and the wait detects this by the
        // new role id.
        assertTrue(game.waitFor(() -> "9002".equals(game.server.state.pushRegistrations.get(uid).get("gameRoleId"))));
        assertEquals(first.get("pushToken"), game.server.state.pushRegistrations.get(uid).get("pushToken"));
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }
}
