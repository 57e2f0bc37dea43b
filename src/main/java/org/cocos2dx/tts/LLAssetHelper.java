/*
 * Copies the voice files packed inside the app's own APK into the user voice folder, off the UI
 * thread. startCopy stores the context and posts a runnable to the main looper, and that runnable
 * starts the AsyncTask. The task opens the APK as a zip and walks its entries twice. The first
 * pass counts the entries under the voice folder, and the second extracts each one into the
 * matching subfolder of LLTTSHelper's full user voice folder, pushing a percentage to native code
 * after each file. An exception stops the extraction and sets m_error, and onPostExecute reports
 * the outcome to native code as 1 or 0.
 */
package org.cocos2dx.tts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.llutil.LLFileHelper;
import org.cocos2dx.llutil.LLHelp;
import org.cocos2dx.tools.LLSystemHelp;

class LLAssetHelper
{
    private static final boolean debugClass     = false;
    private static final String  TAG            = "cocos2dj::LLAssetHelper";

    /**
     * Set by startCopy before the task is posted, so doInBackground can rely on it to find the APK
     * path.
     */
    private Context m_context = null;
    private String m_user_path= "";
    /**
     * Set only in the task's catch and never cleared, so once true it stays true for this helper
     * instance.
     */
    private boolean m_error   = false;

    void startCopy( Context ctx )
    {
        m_context  = ctx;
        // The task is started from the main looper because AsyncTask.execute is meant to be called
        // on the UI thread, whatever thread startCopy runs on.
        Handler mainHandler = new Handler( Looper.getMainLooper() );

        Runnable myRunnable = new Runnable() {
            @Override
            public void run()
            {
                // The "" argument is not read by doInBackground.
                new VoiceCopyTask().execute( "" );
            }
        };
        mainHandler.post( myRunnable );
    }

    private class VoiceCopyTask extends AsyncTask<String, Integer, String>
    {
        private static final boolean debugClass = false;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            int nbUpdate     = 0;
            int nbTotalEntry = 0;
            String rootApkFolder,packageCodePath;
            String voiceInAPKFolder      = LLTTSHelper.getAppVoiceFolder();
            String rootUserVoiceFolder   = LLTTSHelper.getUserVoiceFolderStart();
            String suffixUserVoiceFolder = LLTTSHelper.getUserVoiceFolderEnd();
            String fullUserVoiceFolder   = LLTTSHelper.getUserVoiceFolderFull();

            // Creates the root and the suffix-plus-version folder before extraction, so the
            // per-entry subfolder creation below has a parent to build on.
            LLFileHelper.createSubFolders(null,rootUserVoiceFolder,
                        suffixUserVoiceFolder, 0);

            // sourceDir is the path of the installed APK, which is a zip archive, so ZipFile can
            // read the packed voices straight from it.
            packageCodePath = m_context.getApplicationInfo().sourceDir;

            // Putting separators on both sides makes contains() match only a whole folder segment.
            // With version V and a "/" separator, "assets/voices/V/a.dat" matches but
            // "assets/voices/V2/a.dat" does not.
            rootApkFolder = LLHelp.fileSep() + voiceInAPKFolder
                            + LLHelp.fileSep();

            // The whole extraction sits in one try, so the first failing entry stops all the later
            // ones. try-with-resources closes the archive either way.
            try ( ZipFile zipFile = new ZipFile( packageCodePath ) )
            {
                Enumeration<? extends ZipEntry> enu = zipFile.entries();
                ZipEntry zipEntry;

                // count the voice entries in the apk
                while (enu.hasMoreElements())
                {
                    zipEntry = enu.nextElement();

                    if ( zipEntry.getName().contains(rootApkFolder))
                    {
                        nbTotalEntry++;
                    }
                }

                // The first pass used up the enumeration, so a fresh one is needed for extraction.
                enu = zipFile.entries();

                while (enu.hasMoreElements())
                {
                    zipEntry = enu.nextElement();

                    String nameZipE = zipEntry.getName();

                    int startFolder = 0;
                    int endFolder   = 0;

                    if (nameZipE.contains(rootApkFolder))
                    {
                        nbUpdate++;

                        // Worked example with "/" and folder "voices/V": for
                        // "assets/voices/V/en/nlp/a.dat", startFolder = 7 + 8 + 1 = 16 and
                        // endFolder = 22, so subFolder is "en/nlp" and exactFilename is "a.dat".
                        // For "assets/voices/V/a.dat", startFolder 16 is past endFolder 15, so
                        // subFolder stays "".
                        startFolder = startFolder
                                    + nameZipE.indexOf(voiceInAPKFolder)
                                    + voiceInAPKFolder.length()
                                    + LLHelp.fileSep().length();
                        endFolder   = nameZipE.lastIndexOf( LLHelp.fileSep() );

                        String subFolder = "";
                        if ( startFolder < endFolder ) {
                            subFolder       = nameZipE.substring(
                                                startFolder, endFolder);
                        }

                        LLFileHelper.createSubFolders(null,
                                                    fullUserVoiceFolder,
                                                    subFolder, 0);
                        String fullPath = LLHelp.addTrailingSep(
                                            fullUserVoiceFolder ) + subFolder;
                        String exactFilename    = nameZipE.substring(endFolder
                                                    + LLHelp.fileSep().length(),
                                                    nameZipE.length());
                        String fullPathPlusFile = LLHelp.addTrailingSep( fullPath )
                                + exactFilename;

                        // An old copy is deleted first. A failed delete is only logged, and the
                        // FileOutputStream below still truncates the file when it opens it.
                        if ( LLFileHelper.doesItExist( fullPathPlusFile ) ) {
                            File file2Del = new File( fullPathPlusFile );

                            if ( file2Del.delete() ) {
                                Log.v(TAG, "  > delete the file:  " + fullPathPlusFile );
                            } else {
                                Log.v(TAG, "  > can't delete the file ! "
                                        + fullPathPlusFile);
                            }
                        }

                        File fileToextract = new File(fullPath, exactFilename);
                        fileToextract.createNewFile();

                        try ( FileOutputStream myOutputStream = new FileOutputStream( fileToextract );
                              InputStream tempStr = zipFile.getInputStream(zipEntry) )
                        {
                            byte [] buffer      = new byte[1000];
                            int amountReaded    = 0;

                            // read returns -1 at end of stream. A 0 result is written as nothing,
                            // and the loop goes on.
                            while( 0 <= (amountReaded=tempStr.read(buffer, 0, buffer.length)) )
                            {
                                myOutputStream.write( buffer, 0, amountReaded );
                            }
                            myOutputStream.flush();
                        }
                        // Reports this entry's position among the counted total, for example 3 of
                        // 12.
                        this.onProgressUpdate( nbUpdate, nbTotalEntry );
                    }
                }
            }
            catch ( Exception ex ) {
                Log.v(TAG, "extractVoicesFromAssets Exception" + ex.toString() );

                // Clears the thread's interrupted status before the failure is recorded.
                Thread.interrupted();
                m_error = true;
            }

            return "doInBackground had been Executed";
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Needs exactly the current and total values. A zero total would divide by zero, and a
            // zero current value is skipped.
            if (2 != values.length)
            {
                return;
            }

            if ( 0 == values[1])
            {
                return;
            }
            if ( 0 == values[0])
            {
                return;
            }

            // Worked example: values 5 and 20 pass the length and digit checks and give (int)(500
            // / 20) = "25%". A negative count contains "-", fails the regex and shows " ".
            if (10 < (""+values[0]).length())
            {
                return;
            }

            String updateLabel = ""+values[0];
            if (updateLabel.matches("[0-9.]*"))
            {
                String progString = "" + (int)(values[0].intValue()*100.0F/values[1].intValue())+"%";

                LLSystemHelp.cppUpdateLoadingIndicator(progString);
            }
            else
            {
                LLSystemHelp.cppUpdateLoadingIndicator(" ");
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread after doInBackground, even when it caught an exception. It
            // sends 1 when no error was recorded, otherwise 0.
            LLSystemHelp.cppAssetsCopyDone( !m_error ? 1 : 0 );
        }
    }
}
