/*
 * Wraps a text-to-speech engine from the acattsandroid library for native code. The engine,
 * current voice, rate, state and last error are static, so every LLTTSPlayer instance shares them,
 * and only the context belongs to each instance. initTTS must run before tryLoadVoices,
 * setVoiceRate and setSpeakerName, because they use the engine without a null check. The speak and
 * stop methods return early when there is no engine. Engine events come back through ttsevents and
 * are passed to native code as a finished flag or a text location.
 */
package org.cocos2dx.tts;

import android.content.Context;
import android.util.Log;

import com.acapelagroup.android.tts.acattsandroid;

import java.nio.ByteBuffer;

import org.cocos2dx.llutil.LLStringHelp;

public class LLTTSPlayer implements acattsandroid.iTTSEventsCallback
                                  ,acattsandroid.iTTSSamplesCallback
{
    static
    {
        // Loads the native engine library once, when the class is first initialized, before any
        // instance can create an engine.
        System.loadLibrary("acattsandroid");
    }

    private static final boolean  debugClass    = false;
    private static final boolean  debugClassVerbose = false;
    private static final boolean  debugClassSpe = false;

    private static final String        TAG      = "cocos2dj::LLTTSPlayer";
    /**
     * Replaced each time initTTS runs, so every player instance talks to the engine made last.
     */
    private static acattsandroid   TTS = null;

    private Context               m_ctx         = null;
    /**
     * Set true by the constructor and never cleared. Because it is static, any constructed player
     * enables startSpeakingText for all instances.
     */
    private static boolean        m_inited      = false;
    private static String         m_state       = "";
    private static String         m_currentVoice= "";
    private static String         m_flatVoiceList= "";

    /**
     * Used by speak and startSpeakingText until setVoiceRate replaces it with an offset value.
     */
    private static float          m_rate         = 101;

    private static int            m_err               = 0;

    //Constructor
    public LLTTSPlayer( Context ctx )
    {
        m_ctx   = ctx;
        m_state = "init";
        m_inited= true;
    }

    void initTTS()
    {
        // The player itself is passed as the events callback, so this engine's events arrive in
        // ttsevents.
        TTS  = new acattsandroid( m_ctx, this, null );

        TTS.setLog( false );

        TTS.getVersion();

        // > enter here your license fields
        TTS.setLicense(  0L     , 0L,
                        "LICENSE_KEY_PLACEHOLDER"
                        );

        tryLoadVoices();
    }

    // ---------------------------------------------------------------------
    boolean tryLoadVoices()
    {
        boolean voiceLoaded = false;
        // Cleared first so repeated loads do not pile up names from earlier calls.
        m_flatVoiceList = "";

        String voicePath = LLTTSHelper.getUserVoiceFolderFull();
        String currentVoice="";

        // Searches the full user voice folder, which is where LLAssetHelper extracts the voices.
        String voiceList[] = TTS.getVoicesList( new String[]{ voicePath } );

        // Get the list of available text to speech voices
        for ( String voice :  voiceList )
        {
            if ( !voice.equals( "" ) )
            {
                voiceLoaded    = true;
                // Each voice is prefixed with the separator, so voices A and B with separator s
                // give "sAsB".
                m_flatVoiceList += LLStringHelp.cppSeparatorForStrBridge() + voice;
                // The last non-empty voice in the list wins and is loaded below.
                currentVoice    = voice;
            }
        }

        // Query the info of each voice; the result is not used
        if ( voiceLoaded )
        {
            for (String voice : voiceList)
            {
                TTS.getVoiceInfo(voice);
            }
        }

        // The error is read before setSpeakerName loads the voice, so a failure from that load is
        // not stored in m_err here.
        m_err = TTS.getLastError();

        if ( voiceLoaded )
        {
            setSpeakerName( currentVoice );
        }

        return voiceLoaded;
    }
    // ---------------------------------------------------------------------
    String getFlatVoiceList()
    {
        return m_flatVoiceList;
    }
    // ---------------------------------------------------------------------
    String getState()
    {
        return m_state;
    }
    // ---------------------------------------------------------------------
    String getCurrentVoice()
    {
        return m_currentVoice;
    }
    // ---------------------------------------------------------------------
    void setVoiceRate(  float   rateV   )
    {
        // Worked example: rateV 150 gives an engine rate of 100, or 90 when the current voice is
        // "Claire". The voice must be set first for its offset to apply.
        m_rate = rateV - 50;

        if ( m_currentVoice.equals("Claire") )
        {
            m_rate = rateV - 60;
        }

        TTS.setSpeechRate( m_rate );
    }
    // ---------------------------------------------------------------------
    void setSpeakerName(String name)
    {
        // The name is stored before load is called, so getCurrentVoice reports it even if the load
        // fails.
        m_currentVoice = name;
        TTS.load( name, "");
    }
    // ---------------------------------------------------------------------
    void speak( String txtToSay )
    {
        if (null==TTS)
        {
            return;
        }

        try
        {
            TTS.setSpeechRate( m_rate );
            TTS.speak( txtToSay );
        }
        catch (Exception e)
        {
            // On an exception the engine is stopped. The last error is still read afterwards.
            if ( null != TTS ) TTS.stop();
        }

        m_err = TTS.getLastError();
    }

    // ---------------------------------------------------------------------
    void startSpeakingText( String txtToSay )
    {
        if (null==TTS)
        {
            return;
        }
        if ( !m_inited )
        {
            return;
        }

        TTS.setSpeechRate( m_rate );

        // Empty text is skipped, and a non-zero error from an earlier call blocks speaking. m_err
        // is refreshed at the end either way, so a later call may speak again.
        if ( 0 != txtToSay.length())
        {
            if ( 0 == m_err)
            {
                TTS.speak( txtToSay );
            }
        }

        m_err = TTS.getLastError();
    }

    // ---------------------------------------------------------------------
    void stopSpeaking( )
    {
        if (null==TTS)
        {
            return;
        }

        TTS.stop();
    }


    @Override
    public void ttsevents(long EventCode, long ExtraInfo1, long ExtraInfo2, long ExtraInfo3, long ExtraInfo4)
    {
        // ignored events
        if (      0 == EventCode
            ||  6 == EventCode
            ||  1 == EventCode
            ||  3 == EventCode
            )
        {
            return;
        }

        if ( 7 == EventCode )
        {
            LLTTSHelper.cppDidFinishSpeaking( 1 );
            return;
        }

        if ( 2 == EventCode )
        {
            // ExtraInfo1 is narrowed to int before it is passed to native code.
            LLTTSHelper.cppWillSpeakAtLocation( (int)ExtraInfo1 );
            return;
        }

        Log.d(TAG, ".ttsevents  > undefined event !" );
    }

    @Override
    public void samples(short[] buf, long samplecount)
    {
        // Each 16-bit sample becomes two bytes in ByteBuffer's default big-endian order, so the
        // buffer holds samplecount * 2 bytes.
        ByteBuffer bufb = ByteBuffer.allocate((int) (samplecount *2 ));

        int	i = 0;
        while ( samplecount > i )
        {
            short s	= buf[i++];
            bufb.putShort( s );
        }
        byte[] byteArr = bufb.array();
    }
}
