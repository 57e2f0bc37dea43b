/*
 * Static bridge between native code and the text-to-speech player. The native methods supply the
 * voice folder suffix and version and receive speech callbacks. The Java methods take the
 * LLAppActivity and forward to its LLTTSPlayer, returning false when the activity has none. The
 * path builders define the user voice folder as start (user root from native code) plus end
 * (suffix, then version). LLAssetHelper extracts into that folder and the player loads voices from
 * it. startVoiceCopy returns before the copy finishes, and the real outcome reaches native code
 * later through cppAssetsCopyDone.
 */
package org.cocos2dx.tts;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLHelp;
import org.cocos2dx.tools.LLSystemHelp;

public class LLTTSHelper {

    private static final boolean debugClass = false;

    private static final String TAG = "cocos2dj::LLTTSHelper";

    // -----------------------------------------------------
    public static native String  cppTTSExternalVoiceSuffix();
    public static native String  cppTTSExternalVoiceVersion();
    public static native void cppWillSpeakAtLocation( int location );
    public static native void cppDidFinishSpeaking( int success );

    // -----------------------------------------------------
    public static boolean startVoiceCopy( LLAppActivity ctx )
    {
        // The path is the user root joined with firstFolderFromPath of the suffix. That folder is
        // deleted before the asynchronous copy begins, and LLAssetHelper then recreates the folder
        // tree it writes into.
        String pathFragmentToDel= LLHelp.addTrailingSep(
                getUserVoiceFolderStart() )
                + LLFileHelper.firstFolderFromPath( cppTTSExternalVoiceSuffix() ) ;
        LLFileHelper.deleteFolders( new File( pathFragmentToDel ) );

        LLAssetHelper assetHelper = new LLAssetHelper();
        assetHelper.startCopy( ctx );

        // Always returns true at once. Copy success or failure is reported only when the
        // background task ends.
        return true;
    }

    // -----------------------------------------------------
    public static boolean updateAndroidExceptionsFiles( String dicoToAdd,
                                                        String saveAs)
    {
        boolean error       = false;

        // The search starts at the user root rather than the full voice folder, so NLP folders
        // under every suffix and version found there receive the file.
        String dicoDestIn   = getUserVoiceFolderStart();

        // The recursive copy's result: false when the dictionary is missing, or the user folder is
        // missing, empty or can't be listed.
        error = !recurseToCopyDicoFile( dicoToAdd, saveAs, dicoDestIn );

        return !error;
    }

    // -----------------------------------------------------
    // copies the dictionary into every "NLP" folder found under folderIn
    private static boolean recurseToCopyDicoFile( String pathOfDic2Copy,
                                                  String fileNameToDst,
                                                  String folderIn )
    {
        boolean error = false;
        int iFileCurrent;

        // Returns false when the source file or folderIn is missing, empty or can't be listed;
        // otherwise true, even if some copies fail.
        File f2DicoFile = new File( pathOfDic2Copy );

        if ( false == f2DicoFile.exists() ) {
            return false;
        }

        try
        {
            File f  = new File( folderIn );
            if ( false == f.exists() ) return false;

            String pathToAdd = "";
            // listFiles returns null when folderIn cannot be listed; the NullPointerException
            // catch then leads to a false return.
            File[] i_files = f.listFiles();

            // An empty folder gives false. Nested calls ignore their results, so an empty
            // subfolder does not change the top-level result.
            if ( i_files.length == 0 ) return false;

            for ( iFileCurrent = 0 ;
                  iFileCurrent < i_files.length ;
                  iFileCurrent++ )
            {
                if ( true == i_files[iFileCurrent].isDirectory() )
                {
                    pathToAdd=LLHelp.addTrailingSep( folderIn )
                                + i_files[iFileCurrent].getName();

                    // An NLP folder gets the copy and is not descended into. Any other directory
                    // is searched recursively, and plain files are skipped.
                    if ( i_files[iFileCurrent].getName().equals("NLP") )
                    {
                        // Each NLP folder reopens the source, so every copy gets the full content.
                        // An existing fileNameToDst there is overwritten, because FileOutputStream
                        // truncates it.
                        try ( InputStream inS = new FileInputStream( new File( pathOfDic2Copy ) );
                              OutputStream outS = new FileOutputStream( new File( LLHelp.addTrailingSep( pathToAdd )+fileNameToDst ) ) )
                        {
                            int read = 0;
                            byte[] bytes = new byte[1024];

                            // The loop stops when read returns 0 or -1, meaning the end of the
                            // file.
                            while ( 0 < (read = inS.read(bytes)) )
                            {
                                outS.write(bytes, 0, read);
                            }
                        }
                        catch (Exception e)
                        {
                            // A failed copy is only logged. The method still returns true, and the
                            // remaining NLP folders are still tried.
                            Log.d( TAG,"  > copy error " );
                        }
                    }
                    else
                    {
                        recurseToCopyDicoFile(  pathOfDic2Copy,
                                                fileNameToDst,
                                                pathToAdd );
                    }
                }
            }
        }
        catch (NullPointerException npe)
        {
            error = true;
        }
        return !error;
    }

    // -----------------------------------------------------
    public static String getAppVoiceFolder()
    {
        // Path of the voices inside the APK relative to its root: "voices", a separator, then the
        // version. LLAssetHelper looks for it with separators on both sides.
        String voicesFolder = "voices"
                + LLHelp.fileSep() + cppTTSExternalVoiceVersion();

        return voicesFolder;
    }

    // -----------------------------------------------------
    public static String getUserVoiceFolderFull()
    {
        String fullAbsPathStart = LLHelp.addTrailingSep( getUserVoiceFolderStart() );
        String fullFolder       = fullAbsPathStart + getUserVoiceFolderEnd();
        return fullFolder;
    }

    // -----------------------------------------------------
    public static String getUserVoiceFolderStart()
    {
        return LLSystemHelp.cppGetUserRoot();
    }

    public static String getUserVoiceFolderEnd()
    {
        // The suffix and the version are joined with one separator. getUserVoiceFolderFull adds
        // this to the user root.
        return LLHelp.addTrailingSep( cppTTSExternalVoiceSuffix() ) + cppTTSExternalVoiceVersion();
    }

    // -----------------------------------------------------
    public static boolean createTTSPlayer( LLAppActivity context )
    {
        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();

        if (null == ttsPlayer) return false;

        // initTTS creates a new engine and loads voices each time it is called. Success is judged
        // by the stored voice name, which tryLoadVoices sets only when it finds a non-empty voice.
        ttsPlayer.initTTS();
        String loadedVoice = ttsPlayer.getCurrentVoice();
        if ( loadedVoice.equals("") ) return false;

        return true;
    }

    // -----------------------------------------------------
    public static boolean reloadVoices( LLAppActivity context )
    {
        boolean error = false;

        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();
        if (null == ttsPlayer) return false;
        try
        {
            boolean tryLoadRes = ttsPlayer.tryLoadVoices();
            String loadedVoice = ttsPlayer.getCurrentVoice();
            // A voice name kept from an earlier load also counts as success, so this can return
            // true when the folder now holds no voices.
            if ( tryLoadRes || !loadedVoice.equals("") )
            {
                error = false;
            }
            else
            {
                error = true;
            }
        }
        catch (NullPointerException npe)
        {
            error        = true;
        }
        return   !error;
    }

    // -----------------------------------------------------
    public static String getState( LLAppActivity context )
    {
        // The string "null", not a null reference, is returned when the activity has no player or
        // getting the player throws.
        String        playerState = "null";
        LLTTSPlayer   ttsPlayer;

        try
        {
            ttsPlayer = context.getLLTTSPlayer();
            if (null == ttsPlayer)
            {
                return "null";
            }
        }
        catch (Exception ex)
        {
            return "null";
        }

        playerState = ttsPlayer.getState();
        return playerState;
    }

    // -----------------------------------------------------
    public static boolean speak( LLAppActivity context, String txtToSay )
    {
        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();
        if (null == ttsPlayer) return false;
        // Unlike startSpeakingText, the player's speak also sends empty text and ignores the last
        // engine error.
        ttsPlayer.speak( txtToSay );

        return true;
    }

    // -----------------------------------------------------
   public static boolean setVoiceRate( LLAppActivity context, float rateV )
    {
        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();
        if (null == ttsPlayer) return false;
        // The raw value is passed on, and the player subtracts its own offset before giving it to
        // the engine.
        ttsPlayer.setVoiceRate( rateV );
        return true;
    }

    // -----------------------------------------------------
    public static boolean setSpeakerName( LLAppActivity context, String name )
    {
        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();
        if (null == ttsPlayer) return false;
        ttsPlayer.setSpeakerName( name );
        return true;
    }

    // -----------------------------------------------------
    public static boolean startSpeakingText( LLAppActivity context,
                                             String txtToSay )
    {
        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();
        if (null == ttsPlayer) return false;
        ttsPlayer.startSpeakingText( txtToSay );
        return true;
    }

    // ---------------------------------------------------------
    public static boolean stopSpeaking( LLAppActivity context )
    {
        LLTTSPlayer ttsPlayer = context.getLLTTSPlayer();
        if (null == ttsPlayer) return false;
        ttsPlayer.stopSpeaking();
        return true;
    }
}
