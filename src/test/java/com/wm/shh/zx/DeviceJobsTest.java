/*
 * Exercises OBB checks, the Naver Cafe community, device ids and runtime permissions through
 * PwrdSdkFacade, with a freshly launched game for each test. The files and permissions callbacks
 * each turn an answer into one text line in heard, so a test can compare whole strings and use
 * heard's size as the count of answers. writeObb lays out local OBB files of a chosen size to
 * compare with the files the server lists. refuseOnTheSystemScreen plays the part of the system
 * permission screen by answering the next permission request with every permission denied.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.appsflyer.AppsFlyerLib;
import com.brimemex.pwm.R;
import com.naver.glink.android.sdk.Glink;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_lib.bean.ObbFileStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** OBB files, Naver Cafe, device ids and permissions, from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private UnityStart game;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
    }

    @After
    public void close() {
        game.close();
    }

    /**
     * Each callback adds exactly one line, so waitFor can count answers by heard's size; onObbInfo
     * joins the files into one line such as "a matches;b differs;".
     */
    private final IPwrdSdkAPICallback.IPwrdGetExternalFilesCallback files = new IPwrdSdkAPICallback.IPwrdGetExternalFilesCallback() {
        @Override
        public void noObbFileInGooglePlay() {
            heard.add("none");
        }

        @Override
        public void onObbInfo(List<ObbFileStatus> obbFiles) {
            StringBuilder line = new StringBuilder();
            for (ObbFileStatus file : obbFiles) {
                line.append(file.getFileName()).append(file.isMatching() ? " matches;" : " differs;");
            }
            heard.add(line.toString());
        }

        @Override
        public void onFailed(int code) {
            heard.add("failed " + code);
        }
    };

    /**
     * The file is filled with the given number of zero bytes in the activity's OBB dir, and the
     * dir is created first in case it does not exist yet; the tests change only the length.
     */
    private void writeObb(String name, int size) throws Exception {
        File dir = game.activity.getObbDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void externalFilesAreComparedWithTheObbFolder() throws Exception {
        // Shared storage, where the OBB folder is, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An external dir is registered so the storage lookup has a path to use while the state is
        // mounted.
        ShadowEnvironment.addExternalDir("external");
        String key = game.activity.getPackageName();
        // The package name is the key the server lists OBB files under; nothing has been added
        // under it yet, so the answer is "none".
        PwrdSdkFacade.getExternalFiles(game.activity, key, files);
        assertTrue(game.waitFor(() -> heard.size() == 1));
        assertEquals("none", heard.get(0));

        game.server.state.addObbFile(key, "main.7." + key + ".obb", new byte[5]);
        game.server.state.addObbFile(key, "patch.7." + key + ".obb", new byte[9]);
        writeObb("main.7." + key + ".obb", 5);
        // Patch is 8 bytes here against 9 on the server, so it reports "differs", while main, 5
        // bytes against 5, reports "matches".
        writeObb("patch.7." + key + ".obb", 8);
        PwrdSdkFacade.getExternalFiles(game.activity, key, files);
        assertTrue(game.waitFor(() -> heard.size() == 2));
        assertEquals("main.7." + key + ".obb matches;patch.7." + key + ".obb differs;", heard.get(1));
    }

    @Test
    public void communityAndDeviceIdsAfterALogin() {
        // Before a login the cafe does not open.
        PwrdSdkFacade.openCommunity(game.activity);
        // Glink.startedHomes records every cafe start; it stays empty because no user is logged in
        // yet.
        assertTrue(Glink.startedHomes.isEmpty());

        LoginApi.guestLogin(game.activity, false);
        game.awaitMessage("AndroidHelper.onLogin");
        PwrdSdkFacade.openCommunity(game.activity);
        assertEquals("[cafe 10000001 (video record off, screenshot off)]", Glink.startedHomes.toString());
        // startedHomes is static, so it is cleared here to keep this test's entry out of later
        // checks.
        Glink.startedHomes.clear();

        Map<String, String> ids = PwrdSdkFacade.getDeviceIds(game.activity);
        // The ndid must equal the one stored with the first token the server issued, which in this
        // test comes from the single guest login.
        assertEquals(game.server.state.tokens.values().iterator().next().ndid, ids.get("ndid"));
        // The advertising-id service is not available here.
        assertEquals("", ids.get("adid"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game.activity), ids.get("af_id"));
        // Only a non-empty udid is checked, because its value depends on the device.
        assertFalse(ids.get("udid").isEmpty());
    }

    /**
     * Each answer becomes one line listing the denied, not-asked-again and granted permissions, so
     * a whole run can be compared as one string.
     */
    private final IPwrdSdkAPICallback.IPwrdPermissionCallback permissions = (denied, deniedAndNotAsk, granted) ->
            heard.add("denied " + denied + " not asked again " + deniedAndNotAsk + " granted " + granted);

    /** The system's permission screen answers: every permission it was asked for is refused. */
    private void refuseOnTheSystemScreen() {
        // Takes the request that the activity started for a result and reads the names of the
        // permissions it asked for.
        ShadowActivity.IntentForResult ask = shadowOf(game.activity).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The reply carries the same names and one denied result per name, in the extras the
        // permission result is read from.
        shadowOf(game.activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // The main looper runs the SDK's handling of the result before the test makes its checks.
        UnityStart.idle(Duration.ofMillis(100));
    }

    @Test
    public void permissionsHeldAreGrantedAndRefusedOnesAreExplainedThenDenied() {
        // Camera is already held, so only RECORD_AUDIO reaches the system screen, and the why map
        // gives a reason for the microphone only.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        LinkedHashMap<String, String> why = new LinkedHashMap<>();
        why.put(Manifest.permission.RECORD_AUDIO, "The microphone is used for voice chat.");

        // Refused for good: reported at once as not to be asked again.
        PwrdSdkFacade.requestPermissions(game.activity, true, asked, why, permissions);
        UnityStart.idle(Duration.ofMillis(100));
        // With no rationale flag set, the refusal is reported as not to be asked again, and no
        // reason dialog is shown.
        refuseOnTheSystemScreen();
        assertEquals("[denied [] not asked again [" + Manifest.permission.RECORD_AUDIO + "] granted ["
                + Manifest.permission.CAMERA + "]]", heard.toString());

        // Refused once: the reason is shown and the permission asked for again; refused again.
        heard.clear();
        // With the rationale flag set, the refusal counts as a plain denial, which brings up the
        // reason dialog built from the why map.
        shadowOf(game.activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.RECORD_AUDIO, true);
        PwrdSdkFacade.requestPermissions(game.activity, true, asked, why, permissions);
        UnityStart.idle(Duration.ofMillis(100));
        refuseOnTheSystemScreen();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.activity.getString(R.string.pw_act_tip_retry_permission), shadowOf(reason).getTitle().toString());
        assertTrue(shadowOf(reason).getMessage().toString().contains("voice chat"));
        // Pressing the positive button asks for the permission again, and the second refusal below
        // produces the final answer.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnityStart.idle(Duration.ofMillis(100));
        refuseOnTheSystemScreen();
        assertEquals("[denied [" + Manifest.permission.RECORD_AUDIO + "] not asked again [] granted ["
                + Manifest.permission.CAMERA + "]]", heard.toString());

        // All held: granted without asking.
        heard.clear();
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every permission is held now, so no system screen opens and no refusal needs to be
        // played; why can therefore be null.
        PwrdSdkFacade.requestPermissions(game.activity, false, asked, null, permissions);
        UnityStart.idle(Duration.ofMillis(100));
        assertEquals("[denied [] not asked again [] granted [" + Manifest.permission.CAMERA + ", "
                + Manifest.permission.RECORD_AUDIO + "]]", heard.toString());
    }
}
