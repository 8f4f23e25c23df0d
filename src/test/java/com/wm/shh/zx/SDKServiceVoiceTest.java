/*
 * Drives the voice jobs through UnityStart.call and checks them on Robolectric's MediaRecorder and
 * MediaPlayer shadows and on the AndroidHelper messages Unity receives. Recording is tried first
 * without RECORD_AUDIO and then with it granted, and SDKService's private recorder field is read
 * by reflection to see when a recorder is held. Playback uses media info registered for a path
 * beforehand, so the shadow player can report a duration, complete, or fail at a chosen offset.
 * The create listener set in launch collects every player the service builds.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Voice messages: recording from the microphone and playing back, through Unity's calls. */
@RunWith(RobolectricTestRunner.class)
public class SDKServiceVoiceTest {

    private UnityStart game;
    /**
     * Filled in creation order by the create listener, so players.get(0) is the first player the
     * service made in the test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
        // The listener must be set before the first TheVoiceStartPlay; without it players stays
        // empty and players.get(0) throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void close() {
        game.close();
    }

    @Test
    public void recordingNeedsTheMicrophoneThenRecordsToTheGivenPath() throws Exception {
        String path = new File(game.activity.getFilesDir(), "voice1.aac").getPath();
        game.call("TheVoiceStartRecord", path);
        // Without the permission the service sends OnTheVoiceRecordError with an empty body and
        // never creates a recorder.
        assertEquals("", game.awaitMessage("AndroidHelper.OnTheVoiceRecordError"));
        assertNull(recorder());

        // Granting on the application's shadow makes the service's next permission check pass, so
        // the second call reaches the recorder.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.call("TheVoiceStartRecord", path);
        ShadowMediaRecorder recording = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        // The recorder writes to the call's argument unchanged.
        assertEquals(path, recording.getOutputPath());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, recording.getOutputFormat());

        game.call("TheVoiceStopRecord", "");
        // Stopping releases the recorder and clears the field, so the next start builds a new one.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        assertNull(recorder());
        // Still one error message: only the first, refused start reported one.
        assertEquals(1, game.messages("AndroidHelper.OnTheVoiceRecordError").size());
    }

    @Test
    public void playbackIsControlledAndReportsDurationAndCompletion() {
        String path = "/data/voice/message7.aac";
        // MediaInfo(3000, 0) gives the path a 3000 ms duration and no preparation delay; without
        // registered info the shadow player cannot play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));

        game.call("TheVoiceStartPlay", path);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        game.call("TheVoiceGetDuration", "");
        // The duration reaches Unity as a decimal string, here "3000".
        assertEquals("3000", game.awaitMessage("AndroidHelper.OnTheVoicePlayerGetDuration"));
        game.call("TheVoicePausePlay", "");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        game.call("TheVoiceContinuePlay", "");
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Idling 4 s moves the shadow clock past the 3000 ms length, so the completion is
        // reported.
        UnityStart.idle(Duration.ofSeconds(4));
        assertEquals("", game.awaitMessage("AndroidHelper.OnTheVoicePlayerComplete"));

        game.call("TheVoiceStopPlay", "");
        // After stop the player is released (END); the second GetDuration sends nothing, so the
        // count stays at the one message from before.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        game.call("TheVoiceGetDuration", "");
        assertEquals(1, game.messages("AndroidHelper.OnTheVoicePlayerGetDuration").size());
    }

    @Test
    public void playbackErrorIsReportedThenCompletes() {
        String path = "http://127.0.0.1:1/voice/broken.aac";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The error fires 500 ms into playback, so the 1 s idle passes it. MEDIA_ERROR_UNKNOWN is
        // 1 and MEDIA_ERROR_IO is -1004, the two numbers in the JSON below.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);

        game.call("TheVoiceStartPlay", path);
        UnityStart.idle(Duration.ofSeconds(1));
        assertEquals("{\"what\":1,\"extra\":-1004}", game.awaitMessage("AndroidHelper.OnTheVoicePlayerError"));
        // The error is followed by exactly one completion message.
        assertEquals(1, game.messages("AndroidHelper.OnTheVoicePlayerComplete").size());
    }

    /**
     * Returns SDKService.instance's private mVoiceMediaRecorder by reflection, or null when no
     * recording is held.
     */
    private MediaRecorder recorder() throws ReflectiveOperationException {
        Field field = SDKService.class.getDeclaredField("mVoiceMediaRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(SDKService.instance);
    }
}
