/*
 * Checks startRingtone and stopRingtone on the app channel, which keep one MediaPlayer in the
 * activity's ringtonePlayer field. A started file plays looped until stopRingtone releases the
 * player and clears the field. Starting a path that cannot be played still answers once without an
 * error code, after releasing the tone that was playing, and destroying the activity releases a
 * playing tone too.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    static final String APP = "com.vallanex.llq/app";

    /** A sound file that Robolectric's player knows how to prepare. */
    static String tone(MainActivity activity, String name) throws Exception {
        // Robolectric's shadow player prepares only sources registered with addMediaInfo; this one
        // lasts 1000 ms with no preparation delay.
        File file = new File(activity.getFilesDir(), name);
        // The content is never decoded, so one byte will do.
        Files.write(file.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file.getPath();
    }

    @Test
    public void playsTheFileInALoopUntilStopped() throws Exception {
        Dart dart = Dart.launch();
        dart.call(APP, "startRingtone", Map.of("path", tone(dart.activity, "ring.mp3"))).await();
        MediaPlayer player = dart.activity.ringtonePlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());

        dart.call(APP, "stopRingtone", null).await();
        assertNull(dart.activity.ringtonePlayer);
        // END is the shadow's state after the player is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aBadPathOnlyStopsThePlayingOneAndOnDestroyReleasesIt() throws Exception {
        Dart dart = Dart.launch();
        dart.call(APP, "startRingtone", Map.of("path", tone(dart.activity, "ring.mp3"))).await();
        MediaPlayer playing = dart.activity.ringtonePlayer;
        // No media info is registered for this path, so it cannot be prepared.
        Dart.Reply reply = dart.call(APP, "startRingtone", Map.of("path", "/nowhere/ring.mp3")).await();
        assertEquals(1, reply.answers);
        assertNull(reply.code);
        assertNull(dart.activity.ringtonePlayer);
        // The earlier player has been released before the bad path failed, so the field ends up
        // null.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        dart.call(APP, "startRingtone", Map.of("path", tone(dart.activity, "alarm.ogg"))).await();
        playing = dart.activity.ringtonePlayer;
        // Pausing, stopping and destroying the activity must leave no player held and the last one
        // released.
        dart.controller.pause().stop().destroy();
        assertNull(dart.activity.ringtonePlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }
}
