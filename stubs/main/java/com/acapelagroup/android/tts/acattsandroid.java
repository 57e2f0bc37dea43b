/*
 * Stand-in for the Acapela TTS SDK's engine, which no registry here serves: only the members
 * LLTTSPlayer calls. It finds voices in the folders it is given (each folder there is a voice,
 * named after it) and loads one by name. Its licence check always refuses: after setLicense,
 * getLastError reports the licence error, and speak says nothing.
 */
package com.acapelagroup.android.tts;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class acattsandroid {

    public interface iTTSEventsCallback {
        void ttsevents(long EventCode, long ExtraInfo1, long ExtraInfo2, long ExtraInfo3, long ExtraInfo4);
    }

    public interface iTTSSamplesCallback {
        void samples(short[] buf, long samplecount);
    }

    private static final int ERROR_NONE = 0;
    private static final int ERROR_LICENSE = -1;
    private static final int ERROR_VOICE_NOT_FOUND = -2;

    private final List<String> mVoices = new ArrayList<>();
    private int mLastError = ERROR_NONE;

    public acattsandroid(Context context, iTTSEventsCallback events, iTTSSamplesCallback samples) {
    }

    public void setLog(boolean enabled) {
    }

    public String getVersion() {
        return "stand-in";
    }

    /** No licence is valid here. */
    public int setLicense(long userId, long password, String license) {
        mLastError = ERROR_LICENSE;
        return mLastError;
    }

    public String[] getVoicesList(String[] folders) {
        mVoices.clear();
        for (String folder : folders) {
            File[] entries = new File(folder).listFiles();
            if (entries == null) continue;
            for (File entry : entries) {
                if (entry.isDirectory()) mVoices.add(entry.getName());
            }
        }
        return mVoices.toArray(new String[0]);
    }

    public String getVoiceInfo(String voice) {
        return mVoices.contains(voice) ? voice : "";
    }

    public int getLastError() {
        return mLastError;
    }

    public int load(String voice, String options) {
        if (!mVoices.contains(voice)) return mLastError = ERROR_VOICE_NOT_FOUND;
        return ERROR_NONE;
    }

    public int setSpeechRate(float rate) {
        return ERROR_NONE;
    }

    /** Nothing is spoken without a licence. */
    public int speak(String text) {
        return mLastError = ERROR_LICENSE;
    }

    public int stop() {
        return ERROR_NONE;
    }
}
