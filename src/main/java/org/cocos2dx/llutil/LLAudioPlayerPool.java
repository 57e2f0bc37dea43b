package org.cocos2dx.llutil;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * A fixed set of LLAudioMedia slots for sound effects and one slot for the background music.
 * LLAudioMedia releases its player after each playback, so every play gets a new MediaPlayer.
 */
public class LLAudioPlayerPool {

    // ------------------------------------------------------------------------
    // --- debug ---
    private static final boolean debugClass = false;
    private static final String TAG = "cocos2dj::LLAudioPlayerPool";
    // ------------------------------------------------------------------------

    private static final int EFFECT_COUNT = 8;

    private final Activity m_activity;
    private final LLAudioMedia[] m_effects = new LLAudioMedia[EFFECT_COUNT];
    private final LLAudioMedia m_music;

    public LLAudioPlayerPool(Activity activity) {
        m_activity = activity;
        for (int i = 0; i < EFFECT_COUNT; i++) {
            m_effects[i] = new LLAudioMedia(activity, null, "", 1.0f, false, i);
        }
        m_music = new LLAudioMedia(activity, null, "", 1.0f, true, EFFECT_COUNT);
    }

    /**
     * With loop the sound is the music: the previous music stops and the new one loops. Otherwise
     * it takes a free effect slot or, when all are busy, the one asked longest ago.
     */
    public void startLoadingSound(String soundPath, float volume, boolean loop) {
        LLAudioMedia media = loop ? m_music : nextEffect();
        media.resetPlayer();
        media.m_player = new MediaPlayer();
        media.updateSound(soundPath, volume);
        media.prepareAsync(m_activity);
    }

    private LLAudioMedia nextEffect() {
        LLAudioMedia oldest = m_effects[0];
        for (LLAudioMedia media : m_effects) {
            if (media.isAvailable) return media;
            if (media.askedLoadedTime < oldest.askedLoadedTime) oldest = media;
        }
        return oldest;
    }

    public void pauseMusic() {
        if (m_music.hasStarted && m_music.m_player.isPlaying()) m_music.m_player.pause();
    }

    public void resumeMusic() {
        if (m_music.hasStarted && !m_music.m_player.isPlaying()) m_music.m_player.start();
    }

    public void stopMusic() {
        m_music.resetPlayer();
    }

    public void stopPlayers() {
        for (LLAudioMedia media : m_effects) {
            media.resetPlayer();
        }
    }
}
