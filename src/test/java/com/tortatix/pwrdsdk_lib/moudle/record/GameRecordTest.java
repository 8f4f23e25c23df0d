package com.tortatix.pwrdsdk_lib.moudle.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.account.TrackEventApi;
import com.tortatix.pwrdsdk_lib.core.FileCache;
import com.wm.shh.zx.UnityStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.List;

/**
 * The role-login timer from the start: the server's config turns it on, and the alarm it sets
 * records the game's last role login once more, marked "auto". Ad events reach the AppsFlyer
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest {

    private static final long INTERVAL = 3_600_000L;

    @Test
    public void theConfigsTimerRecordsTheRoleLoginAgainWhenItsAlarmIsDelivered() throws Exception {
        try (UnityStart game = UnityStart.launch(state -> state.setRoleLoginLog(1, INTERVAL))) {
            List<ScheduledAlarm> alarms = alarmsOnceConfigured(game);
            assertEquals(1, alarms.size());
            ScheduledAlarm alarm = alarms.get(0);
            assertEquals(RoleLoginRecordReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The interval and up to five minutes more, less the time the start has taken since.
            long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertTrue(String.valueOf(delay), delay > INTERVAL - 60_000 && delay < INTERVAL + 300_000);

            LoginApi.guestLogin(game.activity, false);
            game.awaitMessage("AndroidHelper.onLogin");
            game.call("RecordEvent", "{'EventName':'roleLoginSDK','roleID':'r1','serverID':'s1','Lev':'4','IP':'10.0.0.8','Port':'7001'}");
            shadowOf(game.activity.getSystemService(AlarmManager.class)).fireAlarm(alarm);

            assertTrue(game.uploaded("roleLoginSDK", "\"auto\":\"1\"", "\"roleid\":\"r1\"", "\"serverid\":\"s1\"", "\"port\":\"7001\""));
        }
    }

    @Test
    public void withTheConfigsSwitchOffNoAlarmIsSet() throws Exception {
        try (UnityStart game = UnityStart.launch()) {
            assertTrue(alarmsOnceConfigured(game).isEmpty());
        }
    }

    @Test
    public void adEventReachesAppsFlyer() {
        GameRecord.getAdEventSender().initAdSdk();
        HashMap<String, Object> values = new HashMap<>();
        values.put("stage", "3");

        TrackEventApi.trackAdEvent("Tutorial_done", values);

        String last = AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1);
        assertTrue(last, last.startsWith("af_Tutorial_done {stage=3, versionCode="));
    }

    /** The alarms set once the server's config has been applied (it is cached right after). */
    private static List<ScheduledAlarm> alarmsOnceConfigured(UnityStart game) {
        assertTrue(game.waitFor(() -> FileCache.getInstance().loadSdkInitCache(game.activity) != null));
        ShadowAlarmManager alarmManager = shadowOf(game.activity.getSystemService(AlarmManager.class));
        return alarmManager.getScheduledAlarms();
    }
}
