/*
 * Drives the started game's SDK service through UnityStart.call, the same entry Unity's jniCall
 * uses, and checks each job by its visible effect. The effects are the server requests after init,
 * the quit dialog and activity finish, the clipboard text, the Wi-Fi answer and settings intent,
 * the role fields stored on SDKService, and silence for an unknown function name. Each test gets
 * its own UnityStart from launch and closes it in close.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.brimemex.pwm.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The jobs the start offers with nothing more than init: each through Unity's jniCall. */
@RunWith(RobolectricTestRunner.class)
public class SDKServiceStartTest {

    private UnityStart game;

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
    }

    @After
    public void close() {
        game.close();
    }

    @Test
    public void initFinishesThenFetchesConfigAndLogSwitchFromTheServer() {
        // The fetches follow init's completion rather than launch returning, so the check waits
        // for both requests instead of reading the list once. Their order is not checked.
        assertTrue(game.waitFor(() -> game.server.requests.contains("POST /sdk/getConfig")
                && game.server.requests.contains("POST /sdk/getKg")));
    }

    @Test
    public void showQuitAsksAndOkFinishesTheActivity() {
        game.call("showQuit", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is compared with the exit_info string resource, not a literal, so a change
        // of wording still passes.
        assertEquals(game.activity.getString(R.string.exit_info), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handler runs on the main looper; idling 100 ms lets it call finish before
        // isFinishing is read.
        UnityStart.idle(java.time.Duration.ofMillis(100));
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void clipboardAndWifiCalls() {
        game.call("CopyToClipboard", "Invite code: 7Q2X");
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Invite code: 7Q2X", clipboard.getText().toString());

        game.call("IsWifiEnable", "");
        // The answer reaches Unity as a message under AndroidHelper.OnWifiEnable; awaitMessage
        // returns its body.
        assertEquals("1", game.awaitMessage("AndroidHelper.OnWifiEnable"));

        game.call("OpenWifiSetting", "");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void roleCreationAndActivityPlaceAreStored() {
        // The JSON carries no level, and the service stores "0" for it.
        game.call("OnRoleCreat", "{\"gameServerName\":\"Server 1\",\"gameServerId\":\"7\",\"roleId\":\"9001\"}");
        assertEquals("9001", SDKService.roleId);
        assertEquals("7", SDKService.serverID);
        assertEquals("0", SDKService.level);

        // The argument is split at '#': the role JSON after it is what roleinfo keeps, and the
        // "main" before it is not checked here.
        game.call("ShowActivity", "main#{\"roleId\":\"9001\"}");
        assertEquals("{\"roleId\":\"9001\"}", SDKService.roleinfo);
    }

    @Test
    public void unknownFunctionSendsNothing() {
        // UnityPlayer.messages is static and keeps earlier messages, so the check compares its
        // size before and after instead of expecting it empty.
        int before = UnityPlayer.messages.size();
        game.call("NoSuchFunction", "{}");
        assertEquals(before, UnityPlayer.messages.size());
        assertFalse(game.activity.isFinishing());
    }
}
