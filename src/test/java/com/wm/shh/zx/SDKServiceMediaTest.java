/*
 * Drives the device features Unity reaches through game.call: notifications, image picking and
 * camera shots, saving to the gallery, media scans, permission requests, screen recording and
 * cloud photos. Each test sends a call, then plays the system's part through Robolectric shadows.
 * That part is an activity result, a granted permission or a registered content stream. The test
 * then checks the message SDKService sends Unity or the state it leaves. The screen-recording
 * state is set on SDKService.instance's fields directly. CompletingMediaScanner replaces the media
 * scanner for the one test that needs its callback. Cloud photo calls go to the game's server,
 * whose stored uploads are read back.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Notifications, images, gallery, permissions, screen recording and cloud photos, through Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class SDKServiceMediaTest {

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
    public void notificationPostsOrSchedulesAndCleanNotificationClearsBoth() {
        NotificationManager notifications = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);

        // A delay of 0 posts at once. A delay of 3600 schedules an alarm instead, hence one
        // notification and one alarm below.
        game.call("notification", "{\"id\":7,\"title\":\"Energy full\",\"content\":\"Come back and play\",\"delay\":0}");
        game.call("notification", "{\"id\":8,\"title\":\"Daily gift\",\"content\":\"Ready\",\"delay\":3600}");
        // The notification is posted under the id the call gave, 7.
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // cleanNotification removes the posted notification and also cancels the scheduled alarm.
        game.call("cleanNotification", "");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void pickImageCopiesThePickedImageToTmpPathAndTellsUnity() throws Exception {
        // The argument names the copy: 'avatar' becomes avatar.jpg in the files directory.
        game.call("pickImage", "avatar");
        ShadowActivity.IntentForResult pick = shadowOf(game.activity).getNextStartedActivityForResult();
        // pickImage uses request code 100. pickImageOnly uses 400 and the camera uses 200.
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        byte[] image = "picked image bytes".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://media/external/images/media/31");
        // The content resolver returns these bytes for the picked Uri, so the copy can be compared
        // byte for byte.
        shadowOf(game.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // Delivers the picker's result, which makes the activity copy the stream and send Unity
        // the copy's path.
        shadowOf(game.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        File copy = new File(game.activity.getFilesDir(), "avatar.jpg");
        assertEquals(copy.getAbsolutePath(), game.awaitMessage("AndroidHelper.OnPickImage"));
        assertArrayEquals(image, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void pickImageOnlyCancelledSendsNothingAndTheCameraShotIsReported() throws Exception {
        game.call("pickImageOnly", "shot");
        ShadowActivity.IntentForResult pick = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(400, pick.requestCode);
        // A cancelled pick with no data must leave Unity without an OnPickImage message.
        shadowOf(game.activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(game.messages("AndroidHelper.OnPickImage").isEmpty());

        // The shot is reported as shot.jpg, the name given to the earlier pickImageOnly call.
        SDKService.instance.startCapture();
        ShadowActivity.IntentForResult capture = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(200, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is given a content Uri to write to, not a file Uri.
        assertEquals("content", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        File shot = new File(game.activity.getFilesDir(), "shot.jpg");
        // No camera runs, so the test writes the file the camera would have written. The result
        // then carries no data.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        shadowOf(game.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(shot.getAbsolutePath(), game.awaitMessage("AndroidHelper.OnPickImage"));
    }

    @Test
    public void saveImageToGalleryNeedsStoragePermissionThenWritesAndTellsUnity() throws Exception {
        File source = new File(game.activity.getFilesDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A real 8×8 PNG gives the save an image it can decode and write out again.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        game.call("SaveImageToGallery", source.getPath());
        // Without the storage permission, the first call only asks for it and sends Unity nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(game.messages("PlatformListener.OnSaveImageToGallery").isEmpty());

        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same call writes the image and answers with an empty
        // message.
        game.call("SaveImageToGallery", source.getPath());
        assertEquals("", game.awaitMessage("PlatformListener.OnSaveImageToGallery"));
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one .jpg in external storage shows that the save wrote one file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The save also broadcasts a media scan for the new file. get() fails the test if no scan
        // was sent.
        Intent scan = shadowOf(game.activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    /** The system media scanner: completes each scan (Robolectric's own only records it). */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        /**
         * Replaces scanFile so the listener is called at once for each path, with that path's file
         * Uri.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Test
    @Config(shadows = CompletingMediaScanner.class)
    public void doScanMediaPathTellsUnityWhenTheScanCompletes() {
        // The path need not exist, because the replaced scanner completes any path it is given.
        game.call("DoScanMediaPath", "/sdcard/Pictures/shot.png");
        // The completed scan reaches Unity as an empty message.
        assertEquals("", game.awaitMessage("PlatformListener.OnScanMediaPathComplete"));
    }

    @Test
    public void permissionChecksAskForWhatIsNotHeld() {
        // With neither permission held, each check requests its own permission.
        game.call("CheckCameraPermmision", "");
        assertEquals(Manifest.permission.CAMERA, shadowOf(game.activity).getLastRequestedPermission().requestedPermissions[0]);
        game.call("CheckStorePermmision", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.call("CheckCameraPermmision", "");
        // With the camera permission granted, checking again requests nothing, so the last request
        // is still the storage one.
        assertSame(asked, shadowOf(game.activity).getLastRequestedPermission());
    }

    @Test
    public void screenRecordingFromApi29OnStartsNothing() {
        // RECORD_AUDIO is granted so that a missing permission is not why nothing starts. From API
        // 29 on, beginScreenRecord starts no capture intent.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.call("beginScreenRecord", "");
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertFalse(SDKService.instance.isRecording);
        game.call("stopScreenRecord", "");
        assertFalse(SDKService.instance.isRecording);
    }

    @Test
    public void screenRecordingConsentRefusedLeavesNoRecording() {
        // What beginScreenRecord does below API 29: the consent request is out and isRecording is set.
        SDKService.instance.mediaProjectionManager =
                (MediaProjectionManager) game.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        SDKService.instance.isRecording = true;
        // Refusal arrives as RESULT_CANCELED for RECORD_REQUEST_CODE. SDKService must then drop
        // the projection and clear the flag.
        shadowOf(game.activity).callOnActivityResult(SDKService.RECORD_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(SDKService.instance.mediaProjection);
        assertFalse(SDKService.instance.isRecording);
        // Stopping with no recording running must not throw.
        game.call("stopScreenRecord", "");
    }

    @Test
    public void cloudPhotoUploadAndDeleteAnswerUnity() throws Exception {
        File photo = new File(game.activity.getFilesDir(), "face.jpg");
        Files.write(photo.toPath(), "face photo".getBytes(StandardCharsets.UTF_8));

        // A successful upload answers with the remote name role9001.jpg, and the server stores the
        // file's bytes under that name.
        SDKService.UTUpdloadPic("game-app", photo.getPath(), "faces", "role9001.jpg", "sign-1");
        assertEquals("role9001.jpg", game.awaitMessage("AndroidHelper.OnUTPicUploadSuccess"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), game.server.state.uploads.get("role9001.jpg").bytes);
        // Deleting answers with an empty message and removes the stored upload.
        SDKService.UTDlePic("game-app", "role9001.jpg", "faces", "sign-2");
        assertEquals("", game.awaitMessage("AndroidHelper.OnUTPicDelSuccess"));
        assertFalse(game.server.state.uploads.containsKey("role9001.jpg"));

        // A local path with no file fails with a message that starts 'file not found'.
        SDKService.UTUpdloadPic("game-app", new File(game.activity.getFilesDir(), "none.jpg").getPath(), "faces", "x.jpg", "sign-3");
        assertTrue(game.awaitMessage("AndroidHelper.OnUTPicUploadFailed").startsWith("file not found"));
        // Deleting the already deleted name fails, and the message names the missing file.
        SDKService.UTDlePic("game-app", "role9001.jpg", "faces", "sign-4");
        assertEquals("no such file: role9001.jpg", game.awaitMessage("AndroidHelper.OnUTPicDelFailed"));
    }
}
