/*
 * Checks the text-to-speech helpers against the stub engine. Voice files under assets/voices/1 in
 * the installed APK are extracted into files/voices/1, progress and completion are reported, and
 * an older version's voice folder is removed. A dictionary file is copied into every NLP folder
 * under the files directory. Speech calls succeed once a voice folder exists, but the stub's
 * licence refusal means nothing is spoken, and engine events are turned into native callbacks.
 */
package org.cocos2dx.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nativeside.NativeSide;

import org.cocos2dx.AppTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class LLTTSHelperTest extends AppTest {

    /**
     * The current voice folder; in the APK its entries sit under assets/voices/1.
     */
    private File voices() {
        return new File(app.getFilesDir(), "voices/1");
    }

    /** The host's part: the installed APK is one of the test's making. */
    private void installApk(String... entries) throws Exception {
        File apk = new File(app.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Each zip entry's contents are its own name, so an extracted file can be checked
                // against the path it came from.
                zip.write(entry.getBytes());
            }
        }
        // Pointing sourceDir at the new zip makes it the APK the helper reads.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    private void copyVoices() {
        // Runs the AsyncTask inline, and idle() then runs whatever it posted to the main looper,
        // so all reports have arrived before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(LLTTSHelper.startVoiceCopy(app));
        idle();
    }

    @Test
    public void voicesInTheApkAreExtractedIntoTheUserVoiceFolder() throws Exception {
        File stale = new File(app.getFilesDir(), "voices/0/old.dat");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // Two voice files and one entry outside assets/voices: the manifest must not be extracted,
        // and the two files give the 50% and 100% steps.
        installApk("assets/voices/1/heather/voice.dat", "AndroidManifest.xml", "assets/voices/1/heather/NLP/rules.txt");
        copyVoices();

        assertEquals("assets/voices/1/heather/voice.dat", new String(Files.readAllBytes(new File(voices(), "heather/voice.dat").toPath())));
        assertTrue(new File(voices(), "heather/NLP/rules.txt").exists());
        assertFalse("voices of an earlier version are deleted", stale.exists());
        assertTrue(heard("cppUpdateLoadingIndicator(50%)"));
        assertTrue(heard("cppUpdateLoadingIndicator(100%)"));
        assertTrue(heard("cppAssetsCopyDone(1)"));
        // Counts the process's open file descriptors so a second copy can show that nothing opened
        // during extraction was left open.
        int open = new File("/proc/self/fd").list().length;
        copyVoices();
        assertEquals("the APK and each extracted file are closed", open, new File("/proc/self/fd").list().length);

        // A path to a file that does not exist stands for an APK that can't be read, and the copy
        // must then report 0.
        app.getApplicationInfo().sourceDir = new File(app.getCacheDir(), "none.apk").getPath();
        copyVoices();
        assertTrue("an APK that can't be read", heard("cppAssetsCopyDone(0)"));
    }

    @Test
    public void theDictionaryIsCopiedIntoEveryNlpFolder() throws Exception {
        File one = new File(voices(), "heather/NLP");
        File two = new File(app.getFilesDir(), "other/deep/NLP");
        one.mkdirs();
        two.mkdirs();
        File dico = new File(app.getCacheDir(), "dico.txt");
        Files.write(dico.toPath(), "word".getBytes());

        // Both NLP folders get the file, including one outside voices, so the search covers the
        // whole files directory.
        assertTrue(LLTTSHelper.updateAndroidExceptionsFiles(dico.getPath(), "exceptions.txt"));
        assertEquals("word", new String(Files.readAllBytes(new File(one, "exceptions.txt").toPath())));
        assertEquals("word", new String(Files.readAllBytes(new File(two, "exceptions.txt").toPath())));
    }

    @Test
    public void speechLoadsTheVoiceButSaysNothingWithoutALicence() {
        // m_currentVoice is static, so it is reset here to keep a voice chosen in another test
        // from carrying over.
        ReflectionHelpers.setStaticField(LLTTSPlayer.class, "m_currentVoice", "");
        assertFalse("no voice yet", LLTTSHelper.createTTSPlayer(app));
        assertFalse(LLTTSHelper.reloadVoices(app));

        new File(voices(), "heather").mkdirs();
        // The stub engine lists each subfolder of the folders it is given as a voice, so the empty
        // heather folder is enough to create the player.
        assertTrue(LLTTSHelper.createTTSPlayer(app));
        assertTrue(LLTTSHelper.reloadVoices(app));
        assertEquals("init", LLTTSHelper.getState(app));
        assertTrue(LLTTSHelper.setSpeakerName(app, "heather"));
        assertTrue(LLTTSHelper.setVoiceRate(app, 150));
        assertTrue(LLTTSHelper.speak(app, "bonjour"));
        assertTrue(LLTTSHelper.startSpeakingText(app, "bonjour"));
        assertTrue(LLTTSHelper.stopSpeaking(app));
        assertFalse("nothing is spoken", NativeSide.calls.toString().contains("Speak"));

        // the engine's part
        LLTTSPlayer player = app.getLLTTSPlayer();
        // Feeds the player events directly. Only two of them produce Speak callbacks, and the
        // location 4 comes from the second event's first extra value.
        player.ttsevents(1, 0, 0, 0, 0);
        player.ttsevents(2, 4, 0, 0, 0);
        player.ttsevents(7, 0, 0, 0, 0);
        assertEquals("[cppWillSpeakAtLocation(4), cppDidFinishSpeaking(1)]",
                NativeSide.calls.stream().filter(c -> c.contains("Speak")).toList().toString());
    }
}
