/*
 * Checks the analytics, role and ad calls Unity makes after a guest login. Results are read from
 * the log uploads, the ad events AppsFlyerLib records and the game's server. launchAndLogIn starts
 * the game, empties the recorded ad events and waits for onLogin, so every test begins with a
 * logged-in user. Most calls go in through game.call as Unity would send them.
 * publicMembersUnityCallsDirectly invokes SDKService.instance's methods itself. adEvents copies
 * the recorded events, so each check reads a snapshot.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.brimemex.pwm.R;
import com.tortatix.pwrdsdk_lib.account.LoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Analytics and role jobs, and the public members Unity calls directly, after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class SDKServiceEventTest {

    private UnityStart game;

    @Before
    public void launchAndLogIn() throws Exception {
        game = UnityStart.launch();
        // AppsFlyerLib.events is static and outlives a test, so it is emptied at each launch.
        AppsFlyerLib.events.clear();
        // What the login screen's guest button does.
        LoginApi.guestLogin(game.activity, false);
        // Blocks until the login is reported to Unity, so the tests run with a user.
        game.awaitMessage("AndroidHelper.onLogin");
    }

    @After
    public void close() {
        game.close();
    }

    /**
     * All routes are sent first and checked afterwards, so each event's upload or ad send only has
     * to have happened by the end.
     */
    @Test
    public void recordEventTakesEachRouteToTheLogOrTheAdSdks() {
        // RecordEvent json, event key, a part of its parameters, uploaded to the log, sent to the ad SDKs
        Object[][] routes = {
                {"{'EventName':'Create_role','roleID':'r1','serverID':'s1','Lev':'1','IP':'10.0.0.8','Port':'7001'}", "Create_role", "\"roleid\":\"r1\"", true, true},
                {"{'EventName':'roleLoginSDK','roleID':'r1','serverID':'s1','Lev':'4','IP':'10.0.0.8','Port':'7001'}", "roleLoginSDK", "\"level\":\"4\"", true, false},
                {"{'EventName':'roleUpdateSDK','roleID':'r1','serverID':'s1','Lev':'5'}", "roleUpdateSDK", "\"level\":\"5\"", true, false},
                {"{'EventName':'roleLogoutSDK','roleID':'r1','serverID':'s1','Lev':'6'}", "roleLogoutSDK", "\"level\":\"6\"", true, false},
                {"{'EventName':'roleLoginErrorSDK','roleID':'r1','serverID':'s1','Lev':'6','IP':'10.0.0.8','Port':'7001'}", "roleLoginErrorSDK", "\"port\":\"7001\"", true, true},
                {"{'EventName':'gameBeginCG','EventType':'ONE'}", "gameBeginCG", "", true, false},
                {"{'EventName':'roleReconnection','Lev':'6'}", "roleReconnection", "", true, false},
                {"{'EventName':'gameResReqError','Url':'http://cdn.example/a.bundle','errorMsg':'404'}", "gameResReqError", "\"error\":\"404\"", true, false},
                {"{'EventName':'gameUpdateAssetSuccess','Url':'http://cdn.example/b.bundle','errorMsg':''}", "gameUpdateAssetSuccess", "b.bundle", true, false},
                {"{'EventName':'gameGetServerListBegin','Url':'http://cdn.example/servers','errorMsg':''}", "gameGetServerListBegin", "servers", true, false},
                {"{'EventName':'shopOpened','tortatixTrackEvent':'TRUE'}", "shopOpened", "", true, false},
                {"{'EventName':'firstBattle','EventType':'ONE'}", "firstBattle", "", false, true},
                {"{'EventName':'tutorialDone','tortatixTrackEvent':'FALSE','EventType':'BOTH'}", "tutorialDone", "", true, true},
        };
        for (Object[] route : routes) {
            // Single quotes in the table become double quotes here, so each entry is sent as JSON.
            game.call("RecordEvent", ((String) route[0]).replace('\'', '"'));
        }
        for (Object[] route : routes) {
            String key = (String) route[1];
            // A false in column 3 or 4 means that place is not checked, not that the event must be
            // absent from it.
            if ((Boolean) route[3]) {
                assertTrue(key + " in the log", game.uploaded(key, (String) route[2]));
            }
            if ((Boolean) route[4]) {
                // Ad events are recorded as 'af_' plus the key and then a space, for example
                // 'af_Create_role ...'. The space keeps a longer key with the same start from
                // matching.
                assertTrue(key + " to AppsFlyer", adEvents().stream().anyMatch(e -> e.startsWith("af_" + key + " ")));
            }
        }
    }

    @Test
    public void roleLoginAsksForPushConsentAndRegistersTheRole() {
        // OnRoleLogin sends the roleLoginSDK ad event and stores the role id and level in
        // SDKService's static fields.
        game.call("OnRoleLogin", "{\"gameServerName\":\"Server 2\",\"gameServerId\":\"s2\",\"roleId\":\"r2\",\"lv\":\"12\"}");
        assertTrue(adEvents().stream().anyMatch(e -> e.startsWith("af_roleLoginSDK ")));
        assertEquals("r2", SDKService.roleId);
        assertEquals("12", SDKService.level);

        // The next started activity is the push consent screen, and tapping agree leads to the
        // push registration.
        play(shadowOf(game.activity).getNextStartedActivity()).findViewById(R.id.pwrdsdk_ui_push_agree).performClick();
        // Registration reaches the server asynchronously, so it is polled.
        assertTrue(game.waitFor(() -> !game.server.state.pushRegistrations.isEmpty()));
        assertEquals("r2", game.server.state.pushRegistrations.values().iterator().next().get("gameRoleId"));

        game.call("OnRoleLogout", "");
        // The logout upload carries the role id stored at role login.
        assertTrue(game.uploaded("roleLogoutSDK", "\"roleid\":\"r2\""));
    }

    @Test
    public void levelUpSendsTheLevelAdEvents() {
        // Of these seven levels, only 2, 5, 10 and 150 produce a level ad event, as the expected
        // list below requires.
        for (int lv : new int[]{2, 3, 5, 10, 15, 150, 160}) {
            game.call("OnRoleLevelUp", "{\"lv\":" + lv + "}");
        }
        List<String> levels = new ArrayList<>();
        for (String event : adEvents()) {
            if (event.startsWith("af_Level")) {
                // Cuts off 'af_' and everything from the first space, so 'af_Level02 ...' gives
                // 'Level02'.
                levels.add(event.substring(3, event.indexOf(' ')));
            }
        }
        // Levels below 10 are zero-padded to two digits, so level 2 becomes Level02.
        assertEquals(List.of("Level02", "Level05", "Level10", "Level150"), levels);
    }

    @Test
    public void publicMembersUnityCallsDirectly() {
        SDKService service = SDKService.instance;
        // roleEnterGame reads AccountId as the role id and ServerName as the server name.
        service.roleEnterGame("{\"AccountId\":\"a77\",\"RoleLevel\":\"9\",\"ServerName\":\"Server 3\",\"ServerId\":\"s3\"}");
        assertEquals("a77", SDKService.roleId);
        assertEquals("Server 3", SDKService.serverName);
        // onAccountLogin takes ServerID and UserID into serverID and userId.
        service.onAccountLogin("{\"ServerID\":\"s4\",\"UserID\":\"u4\"}");
        assertEquals("s4", SDKService.serverID);
        assertEquals("u4", SDKService.userId);

        // Both methods take only an event name, and each records it as an af_ ad event.
        service.AustomAdEvent("shareDone");
        service.AustomAdEventWithParam("rateUs");
        assertTrue(adEvents().stream().anyMatch(e -> e.startsWith("af_shareDone ")));
        assertTrue(adEvents().stream().anyMatch(e -> e.startsWith("af_rateUs ")));

        // showUpdate both opens the URL in a browser intent and finishes the game activity.
        service.showUpdate("https://store.example/game");
        Intent browser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://store.example/game", browser.getDataString());
        assertTrue(game.activity.isFinishing());
    }

    /**
     * Builds whatever activity the intent names and runs it through setup, so its views can be
     * clicked. An unknown class fails the test.
     */
    private Activity play(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Copies the list so callers iterate a snapshot while events may still be recorded.
     */
    private static List<String> adEvents() {
        return new ArrayList<>(AppsFlyerLib.events);
    }
}
