package org.cocos2dx.tools;

import android.media.MediaRecorder;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLAudioPlayerPool;

/**
 * Holds the activity's sound player pool and its recorder. init() is skipped when the activity is
 * not its task's root, so the getters create what they hand out.
 */
public class LLAudioHelp {

    static final private String TAG = "cocos2dj::LLAudioHelp";
    static final private boolean debugClass = false;

    private final LLAppActivity m_activity;
    private LLAudioPlayerPool m_playerPool = null;
    private MediaRecorder m_recorder = null;
    private boolean m_isRecording = false;

    public LLAudioHelp(LLAppActivity activity) {
        m_activity = activity;
    }

    public void init() {
        getAudioPlayerPool();
        getRecorder();
    }

    public LLAudioPlayerPool getAudioPlayerPool() {
        if (m_playerPool == null) m_playerPool = new LLAudioPlayerPool(m_activity);
        return m_playerPool;
    }

    public MediaRecorder getRecorder() {
        if (m_recorder == null) m_recorder = new MediaRecorder();
        return m_recorder;
    }

    public boolean getIsRecording() {
        return m_isRecording;
    }

    public void setIsRecording(boolean isRecording) {
        m_isRecording = isRecording;
    }

    /**
     * Releases the recorder and makes a new one, so the next recording starts from a fresh
     * instance.
     */
    public void resetMediaRecorder() {
        if (m_recorder != null) m_recorder.release();
        m_recorder = new MediaRecorder();
    }
}
