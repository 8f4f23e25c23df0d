/*
 * Runs the share jobs both through Unity's Share* calls and through PwrdSdkFacade.share. It checks
 * the intents started, the share.jpg written to the files directory, the bytes served under the
 * package's fileProvider authority, and the outcomes the share callback records. Screenshots are
 * PNGs written to the external files directory, and a target app counts as installed once its
 * package info is added to the shadow package manager. FileProvider's cache is cleared before each
 * launch, and pastCallGuard sleeps between shares so that repeated calls in one test are not
 * dropped.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.share.widget.StandInShareActivity;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_share.factory.ShareObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sdk.base.lib.util.CallGuard;

/** The share jobs from the start: Unity's Share* calls and the game's PwrdSdkFacade.share. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private UnityStart game;
    /**
     * Each callback method appends one word, so comparing with List.of checks both the outcome and
     * that it came exactly once.
     */
    private final List<String> outcomes = new ArrayList<>();

    private final IPwrdSdkAPICallback.IShareCallback callback = new IPwrdSdkAPICallback.IShareCallback() {
        @Override
        public void onShareSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onShareCancel() {
            outcomes.add("cancel");
        }

        @Override
        public void onShareFail() {
            outcomes.add("fail");
        }
    };

    @Before
    public void launch() throws Exception {
        // FileProvider keeps the roots it found per authority for the process; each test has new directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        game = UnityStart.launch();
        // Granted in every test, so no share here stops at a storage permission check.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        game.close();
    }

    /** A screenshot as Unity writes it to its persistent data path (the external files directory). */
    private File screenshot(int width, int height) throws IOException {
        // The name carries the width, so two sizes in one test go to different files; the same
        // width overwrites the earlier file.
        File file = new File(game.activity.getExternalFilesDir(null), "shot_" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An ARGB_8888 bitmap of the given size is written as PNG; PNG is lossless, so the
            // quality value of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Package name and application info are enough for the shadow package manager to report
        // the app as installed.
        shadowOf(game.activity.getPackageManager()).installPackage(info);
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = game.activity.getContentResolver().openInputStream(uri)) {
            // Reads everything the content resolver opens for the URI, so the comparisons cover
            // what the FileProvider actually serves.
            return in.readAllBytes();
        }
    }

    /** Shares go through CallGuard: a second share within its window is dropped as a double tap. */
    private static void pastCallGuard() throws InterruptedException {
        // Sleeps past CallGuard.WINDOW_MS with 50 ms to spare, so the next share falls outside the
        // window.
        Thread.sleep(CallGuard.WINDOW_MS + 50);
    }

    @Test
    public void shareFacebookHalvesAWideScreenshotIntoShareJpgForFacebooksShareScreen() throws Exception {
        install("com.facebook.katana");
        // The argument is the screenshot path, then '#', then the caption.
        game.call("ShareFacebook", screenshot(2400, 1080).getPath() + "#caption");

        File shareJpg = new File(game.activity.getFilesDir(), "share.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds, decodeFile fills outWidth and outHeight without decoding
        // pixels.
        BitmapFactory.decodeFile(shareJpg.getPath(), size);
        // The 2400x1080 screenshot halved on both sides gives 1200x540, keeping its aspect ratio.
        assertEquals(1200, size.outWidth);
        assertEquals(540, size.outHeight);

        // Facebook reads share.jpg through the FileProvider and takes it.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        ArrayList<Uri> photos = started.intent.getParcelableArrayListExtra("fb.share.photos");
        assertEquals(game.activity.getPackageName() + ".pwrdSDK.fileProvider", photos.get(0).getAuthority());
        assertArrayEquals(Files.readAllBytes(shareJpg.toPath()), read(photos.get(0)));
        // Building the share activity from the started intent runs its create, which sets its
        // result; RESULT_OK without an fb.share.error extra means it read the photo.
        StandInShareActivity screen = Robolectric.buildActivity(StandInShareActivity.class, started.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent().getStringExtra("fb.share.error"));
    }

    @Test
    public void shareInstagramAndShareVkSendTheScreenshotAsItIsToTheirApp() throws Exception {
        File shot = screenshot(1080, 2400);
        // Each row pairs a Unity call with the package its send intent must target.
        String[][] jobs = {{"ShareInstagram", "com.instagram.android"}, {"ShareVK", "com.vkontakte.android"}};
        for (String[] job : jobs) {
            install(job[1]);
            // Sleeping before every call, the first included, keeps the second job outside the
            // first one's guard window.
            pastCallGuard();
            game.call(job[0], shot.getPath());

            Intent sent = shadowOf(game.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(job[1], sent.getPackage());
            Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(game.activity.getPackageName() + ".pwrdSDK.fileProvider", image.getAuthority());
            // The served bytes equal the screenshot file's, so these two jobs send the image
            // unscaled.
            assertArrayEquals(Files.readAllBytes(shot.toPath()), read(image));
        }
        // Unlike ShareFacebook, neither job writes share.jpg.
        assertFalse(new File(game.activity.getFilesDir(), "share.jpg").exists());
    }

    @Test
    public void facadeSharesALinkThroughTheSystemShareSheet() {
        // The platform and type numbers here select a link share, which goes out as text/plain
        // wrapped in a system chooser.
        PwrdSdkFacade.share(game.activity, new ShareObj.Builder().setSharePlatform(3).setShareType(0)
                .setWebLink("https://example.com/event/7").build(), callback);

        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/event/7", send.getStringExtra(Intent.EXTRA_TEXT));
        // Success is reported once, right when the chooser starts.
        assertEquals(List.of("success"), outcomes);
    }

    @Test
    public void aMissingAppShowsItsTipAndFails() throws Exception {
        PwrdSdkFacade.share(game.activity, new ShareObj.Builder().setSharePlatform(16).setShareType(2)
                .setImgUri(Uri.fromFile(screenshot(64, 64))).build(), callback);
        // Idling lets the toast and callback posted to the main looper run before they are
        // checked.
        UnityStart.idle(java.time.Duration.ofMillis(100));

        // No app package is installed in this test, so the chosen platform's app is missing: a
        // toast names it, the callback fails once, and no activity starts.
        assertEquals("Instagram is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("fail"), outcomes);
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }

    @Test
    public void shareMomentsWeiChatWeiBoQQZoneAndLineOnlySaveTheImage() throws Exception {
        // Only WeChat's package is installed; every job below still just writes share.jpg.
        install("com.tencent.mm");
        String path = screenshot(2400, 1080).getPath();
        File shareJpg = new File(game.activity.getFilesDir(), "share.jpg");
        for (String job : new String[]{"ShareMoments", "ShareWeiChat", "ShareWeiBo", "ShareQQZone", "ShareLine"}) {
            // Deleting first means exists() proves that this job wrote the file.
            shareJpg.delete();
            game.call(job, path);
            assertTrue(job, shareJpg.exists());
        }
        // None of the five jobs starts an activity, for a result or not, or shows a toast.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        assertNull(ShadowToast.getLatestToast());
    }
}
