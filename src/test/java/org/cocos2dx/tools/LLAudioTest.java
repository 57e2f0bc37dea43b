/*
 * Plays effects and music through a faked MediaPlayer and checks volumes, looping, pause, resume
 * and release. It also checks that a ninth effect takes the longest-asked slot, that a new music
 * replaces the old, and how recording follows the microphone permission. Every play creates a new
 * player, so the players list indexes them in play order.
 */
package org.cocos2dx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class LLAudioTest extends AppTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private String effect;
    private String music;

    @Before
    public void decoder() throws Exception {
        // The host's decoder: every file lasts 1.5 s and is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Collects each new player in creation order, so players.get(n) is the (n+1)th sound
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        effect = new File(app.getFilesDir(), "click.ogg").getPath();
        music = new File(app.getFilesDir(), "theme.ogg").getPath();
        // Empty files are enough, because the fake decoder supplies their duration.
        new File(effect).createNewFile();
        new File(music).createNewFile();
    }

    @Test
    public void effectsAndMusicPlayPauseResumeAndStop() {
        assertTrue(LLAudio.playSound(app, effect, 0.5f, false, false));
        assertTrue(LLAudio.playSound(app, music, 0.8f, false, true));
        // Preparing is asynchronous, so nothing plays until the main looper runs.
        idle();
        MediaPlayer click = players.get(0);
        MediaPlayer theme = players.get(1);
        assertTrue(click.isPlaying() && theme.isPlaying());
        assertEquals(0.5f, shadowOf(click).getLeftVolume(), 0);
        assertEquals(0.8f, shadowOf(theme).getLeftVolume(), 0);
        assertTrue(theme.isLooping());
        assertFalse(click.isLooping());

        LLAudio.pauseMusic(app);
        assertFalse(theme.isPlaying());
        LLAudio.resumeMusic(app);
        assertTrue(theme.isPlaying());
        LLAudio.stopMusic(app);
        // Stopping the music releases its player, which ends in END rather than STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());

        LLAudio.playPool(app, effect, "", 2.0f, 0.3f);
        idle();
        // Index 2 is the new player the pool call created.
        assertEquals("the pool plays at the asked volume", 0.3f, shadowOf(players.get(2)).getLeftVolume(), 0);
        LLAudio.stopPlayer(app);
        // stopPlayer releases every effect slot, so both the earlier click and the pool player
        // end.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());

        LLAudio.playSound(app, effect, 1f, false, false);
        LLAudio.playSound(app, music, 1f, false, true);
        idle();
        LLAudio.stopAllSounds(app);
        // Indexes 3 and 4 are the effect and the music just started; stopAllSounds ends both.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(3)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(4)).getState());

        // Duration is read from the decoder: 1500 ms for an existing file, 0 for a missing one.
        assertEquals(1500, LLAudio.durationForFile(app, effect, true));
        assertEquals("a missing file has no duration", 0, LLAudio.durationForFile(app, effect + ".none", true));
    }

    @Test
    public void whenAllEffectSlotsAreBusyTheOldestIsTakenAndANewMusicStopsTheOld() {
        // Nine effects fill eight slots that are all still playing, so the ninth takes the
        // longest-asked slot and releases player 0.
        for (int i = 0; i < 9; i++) LLAudio.playSound(app, effect, 1f, false, false);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying() && players.get(8).isPlaying());

        LLAudio.playSound(app, music, 1f, false, true);
        LLAudio.playSound(app, music, 1f, false, true);
        idle();
        // Starting a new music releases the previous music player (index 9) before the new one
        // (index 10) plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(9)).getState());
        assertTrue(players.get(10).isPlaying());
    }

    @Test
    public void recordingTogglesAndStopsWithThePermission() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        assertTrue(LLAudio.hasMicrophone(app));
        // record toggles: the first call starts recording and returns true, the second stops it
        // and returns false.
        assertTrue(LLAudio.record(app));
        assertTrue(app.getAudioHelper().getIsRecording());
        assertFalse("a second call stops it", LLAudio.record(app));
        assertFalse(app.getAudioHelper().getIsRecording());

        assertTrue(LLAudio.record(app));
        assertTrue(LLAudio.stopRecord(app));
        assertFalse(app.getAudioHelper().getIsRecording());
        // Only an explicit stopRecord reports cppDidStopRecord to the native side.
        assertTrue(heard("cppDidStopRecord()"));
    }

    @Test
    public void withoutThePermissionNothingRecords() {
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        assertFalse(LLAudio.record(app));
        assertFalse(LLAudio.stopRecord(app));
        // Without the permission, hasMicrophone is false even though the device reports a
        // microphone.
        assertFalse(LLAudio.hasMicrophone(app));
        assertFalse(heard("cppDidStopRecord()"));
    }
}
