/*
 * Runs ObbFileManager.fetchObbFiles against a LoopbackServer that returns whatever answer holds.
 * The server is set as the game domain, so the call goes to /sdk/getObbFiles on it. Each test sets
 * answer, calls fetchObbFiles, and idles until Outcome records a callback. The tests pin three
 * results: a non-empty list gives onObbInfo, an empty list gives noObbFileInGooglePlay, and a
 * non-zero code gives onFailed.
 */
package com.tortatix.pwrdsdk_lib.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import sdk.base.lib.util.SpHelper;

import android.app.Activity;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.ObbFileStatus;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.wm.shh.zx.LoopbackServer;
import com.wm.shh.zx.UnityStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Hashes;

/**
 * getExternalFiles: the OBB files the account server lists for a key are compared with the files
 * in the app's OBB directory; a file matches only when it is there with the listed size.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbFileManagerTest {

    /** game_key in res/values/pwrdsdk_config.xml. */
    private static final String GAME_KEY = "test-game-key";

    /**
     * events is synchronized and files is volatile because the callbacks may run on a thread other
     * than the test's.
     */
    private static final class Outcome implements IPwrdSdkAPICallback.IPwrdGetExternalFilesCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile List<ObbFileStatus> files;

        @Override
        public void noObbFileInGooglePlay() {
            events.add("none");
        }

        @Override
        public void onObbInfo(List<ObbFileStatus> obbFiles) {
            files = obbFiles;
            events.add("info");
        }

        @Override
        public void onFailed(int code) {
            events.add("failed:" + code);
        }
    }

    /**
     * volatile because the server's handler reads answer from its own thread; each test sets it
     * before calling fetchObbFiles.
     */
    private volatile String answer;
    private LoopbackServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The OBB directory sits on external storage, so storage is mounted and given a directory
        // before the activity is built.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        server = new LoopbackServer("/", path -> answer);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.becomeTheGameDomain();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        UnityStart.forgetDomains();
        SpHelper.putString("preference_param_game_main_domain", "");
    }

    /**
     * Writes size zero bytes, so only the file's length counts when it is compared with fileSize.
     */
    private void writeObb(String name, int size) throws IOException {
        File dir = activity.getObbDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void listedFilesAreMatchedAgainstTheObbDirectory() throws Exception {
        answer = "{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":{\"files\":["
                + "{\"fileName\":\"main.7.com.example.game.obb\",\"fileSize\":5,\"fileUrl\":\"https://files.example/main\"},"
                + "{\"fileName\":\"patch.7.com.example.game.obb\",\"fileSize\":9,\"fileUrl\":\"https://files.example/patch\"}]}}";
        writeObb("main.7.com.example.game.obb", 5);
        // main is written at its listed 5 bytes, while patch has 8 bytes against a listed 9.
        writeObb("patch.7.com.example.game.obb", 8);
        Outcome outcome = new Outcome();

        ObbFileManager.fetchObbFiles(activity, "cms-key-1", outcome);
        LoopbackServer.idleUntil(outcome.events);

        assertEquals(Collections.singletonList("info"), outcome.events);
        // The files come back in the server's order, main then patch, which the index-based checks
        // below rely on.
        assertEquals(2, outcome.files.size());
        assertEquals("main.7.com.example.game.obb", outcome.files.get(0).getFileName());
        assertTrue(outcome.files.get(0).isMatching());
        // Present, but one byte short of the listed size.
        assertEquals("patch.7.com.example.game.obb", outcome.files.get(1).getFileName());
        assertFalse(outcome.files.get(1).isMatching());

        // The request: key and device id, signed like every account-server call.
        assertEquals(1, server.requests.size());
        assertEquals("/sdk/getObbFiles", server.requests.get(0).path);
        // Sorting by key and dropping sign rebuilds the hashed text; GAME_KEY matches the game_key
        // resource.
        Map<String, String> fields = new TreeMap<>(server.requests.get(0).fields);
        assertEquals("cms-key-1", fields.get("key"));
        // ndid is computed here from the same activity, so both sides use the same device id.
        assertEquals(DeviceInfoUtil.getDeviceId(activity), fields.get("ndid"));
        assertEquals("1001", fields.get("appId"));
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (String value : fields.values()) {
            text.append(value);
        }
        assertEquals(Hashes.md5(text + GAME_KEY), sign);
    }

    @Test
    public void anEmptyListMeansNoObbFiles() throws Exception {
        answer = "{\"code\":0,\"message\":\"\",\"messageType\":\"\",\"result\":{\"files\":[]}}";
        Outcome outcome = new Outcome();

        ObbFileManager.fetchObbFiles(activity, "cms-key-2", outcome);
        LoopbackServer.idleUntil(outcome.events);

        // Only none is recorded: an empty files array does not produce onObbInfo with an empty
        // list.
        assertEquals(Collections.singletonList("none"), outcome.events);
    }

    @Test
    public void aServerErrorIsPassedOnWithItsCode() throws Exception {
        answer = "{\"code\":40004,\"message\":\"unknown key\",\"messageType\":\"\",\"result\":null}";
        Outcome outcome = new Outcome();

        ObbFileManager.fetchObbFiles(activity, "no-such-key", outcome);
        LoopbackServer.idleUntil(outcome.events);

        // The envelope's code 40004 reaches onFailed unchanged; the callback takes only a code, so
        // the message unknown key goes no further.
        assertEquals(Collections.singletonList("failed:40004"), outcome.events);
    }
}
