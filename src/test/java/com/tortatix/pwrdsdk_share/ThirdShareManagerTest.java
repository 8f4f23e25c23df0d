/*
 * Drives ThirdShareManager.share for several platforms and records which single callback each
 * share reports. Shares for platforms whose app is not installed fail at once with
 * AppUninstallException and start nothing. Other shares either report success when their intent is
 * sent, or wait until a helper plays the screen that answers. That answer arrives through an
 * activity result or through the WeChat entry activity. A readable image file is written before
 * each test; missing-image cases point at a file that is never created.
 */
package com.tortatix.pwrdsdk_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.brimemex.pwm.wxapi.WXEntryActivity;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.widget.StandInShareActivity;
import com.tortatix.pwrdsdk_base.exception.AppUninstallException;
import com.tortatix.pwrdsdk_share.factory.ShareObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareManagerTest {

    private Activity activity;
    private Uri image;

    /** Records the one outcome a share reports. */
    private static class Outcome implements ShareListener {
        /**
         * Stays null until a callback runs, which is how the tests tell a pending share from a
         * finished one; a later callback overwrites it.
         */
        String result;
        Throwable error;

        @Override
        public void onShareSuccess() {
            result = "success";
        }

        @Override
        public void onShareFailed(Throwable t) {
            result = "failed";
            error = t;
        }

        @Override
        public void onShareCancel() {
            result = "cancel";
        }
    }

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A few bytes are written so the file exists and can be read; the failure cases use
            // none.jpg, which no test creates.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x01, (byte) 0xFF, (byte) 0xD9});
        }
        image = Uri.fromFile(file);
    }

    /**
     * Registers a package under the given name with the shadow package manager, with an
     * ApplicationInfo carrying the same name.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * The outcome is returned as soon as share returns, so its result may still be null when the
     * answer comes later.
     */
    private Outcome share(int platform, int type, Uri imgUri, String link) {
        Outcome outcome = new Outcome();
        ShareObj shareObj = new ShareObj.Builder().setSharePlatform(platform).setShareType(type)
                .setImgUri(imgUri).setWebLink(link).build();
        ThirdShareManager.getInstance().share(activity, shareObj, outcome);
        return outcome;
    }

    @Test
    public void aMissingAppFailsWithAppUninstallExceptionAndStartsNothing() {
        // Instagram (16), VK (9) and a Facebook (1) photo need their app.
        for (int platform : new int[]{16, 9, 1}) {
            Outcome outcome = share(platform, 2, image, null);
            assertEquals("failed", outcome.result);
            assertTrue(outcome.error instanceof AppUninstallException);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInstagramImageIsSentToTheInstagramApp() {
        install("com.instagram.android");
        Outcome outcome = share(16, 2, image, null);

        // Success is reported as soon as the intent is sent, with no later answer.
        assertEquals("success", outcome.result);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFacebookShareAnswersThroughTheActivityResult() {
        install("com.facebook.katana");

        Outcome photo = share(1, 2, image, null);
        // Nothing is reported until the share screen's result is fed back through
        // onActivityResult.
        assertNull(photo.result);
        answerShareDialog();
        assertEquals("success", photo.result);

        // A link needs no app; the stand-in dialog turns a cancel into onShareCancel.
        ShareDialog.cancelNext = true;
        // Type 0 with a web link and no image.
        Outcome link = share(1, 0, null, "https://example.com/event");
        answerShareDialog();
        assertEquals("cancel", link.result);

        // A photo that cannot be read is a failure.
        Outcome missing = share(1, 2, Uri.fromFile(new File(activity.getFilesDir(), "none.jpg")), null);
        answerShareDialog();
        assertEquals("failed", missing.result);
    }

    @Test
    public void aWeChatShareEndsWithTheAnswerWeChatSendsToTheEntryActivity() {
        install("com.tencent.mm");
        // As with the Facebook shares, the outcome stays pending until an answer arrives, here
        // through WXEntryActivity.
        Outcome photo = share(12, 2, image, null);
        assertNull(photo.result);
        answerInWeChatEntry();
        assertEquals("success", photo.result);

        // WeChat cannot read a missing image: its answer is a failure.
        Outcome missing = share(12, 2, Uri.fromFile(new File(activity.getFilesDir(), "none.jpg")), null);
        answerInWeChatEntry();
        assertEquals("failed", missing.result);
    }

    /** Plays the system: opens the entry activity WeChat started with its answer. */
    private void answerInWeChatEntry() {
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The listener is answered during create(), since the callers check the result right after
        // with no looper idling.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    /** Plays the host activity: runs the share screen it was asked to open and hands its result on. */
    private void answerShareDialog() {
        // The request code is taken from the started intent and passed back, so the manager can
        // match the result to its share.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StandInShareActivity.class.getName(), started.intent.getComponent().getClassName());
        StandInShareActivity screen = Robolectric.buildActivity(StandInShareActivity.class, started.intent).create().get();
        ThirdShareManager.getInstance().onActivityResult(started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
