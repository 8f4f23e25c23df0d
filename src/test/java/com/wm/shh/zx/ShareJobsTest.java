package com.wm.shh.zx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.share.widget.StandInShareActivity;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_share.factory.ShareObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The share jobs: Unity's Share* calls and the game's PwrdSdkFacade.share, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private UnityStart game;

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        game.close();
    }

    /** A screenshot as Unity writes it to its persistent data path (the external files directory). */
    private File screenshot(int width, int height) throws IOException {
        File file = new File(game.activity.getExternalFilesDir(null), "shot_" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(game.activity.getPackageManager()).installPackage(info);
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = game.activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private List<String> shareResults() {
        List<String> results = new ArrayList<>();
        synchronized (game.server.state.logEvents) {
            for (standin.SdkState.LogEvent e : game.server.state.logEvents) {
                results.add(String.valueOf(e.event));
            }
        }
        return results;
    }

    @Test
    public void shareFacebookSendsAWideScreenshotHalvedAsShareJpg() throws Exception {
        install("com.facebook.katana");
        File shot = screenshot(2400, 1080);
        game.call("ShareFacebook", shot.getPath() + "#caption");

        File shareJpg = new File(game.activity.getFilesDir(), "share.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shareJpg.getPath(), size);
        assertEquals(1200, size.outWidth);
        assertEquals(540, size.outHeight);

        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        ArrayList<Uri> photos = started.intent.getParcelableArrayListExtra("fb.share.photos");
        assertEquals("content", photos.get(0).getScheme());
        assertArrayEquals(Files.readAllBytes(shareJpg.toPath()), read(photos.get(0)));

        StandInShareActivity screen = Robolectric.buildActivity(StandInShareActivity.class, started.intent).create().get();
        shadowOf(game.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        game.waitFor(() -> false);
        System.out.println(shareResults());
    }
}
