/*
 * Checks the intents the app starts to share, import, mail and open links, using Robolectric's
 * record of started activities. Files go out as content URIs under the app's provider, and
 * imported files are copied into the files folder and reported to the native side. Every test runs
 * against a freshly launched activity from AppTest.
 */
package org.cocos2dx.llutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.cocos2dx.AppTest;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LLExportTest extends AppTest {

    /**
     * Writes a real file into the cache folder and returns the content URI form that the app's
     * provider gives cache files, as if another app had shared it.
     */
    private Uri picked(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return Uri.parse("content://org.cocos2dx.cpp/cache/" + name);
    }

    @Test
    public void aSharedFileGoesToAChooserAsAContentUri() throws Exception {
        File file = new File(app.getFilesDir(), "score.txt");
        Files.write(file.toPath(), "10".getBytes());
        // A share is a SEND_MULTIPLE inside a chooser, and the path under the files folder becomes
        // a content URI with the "files" segment.
        assertTrue(LLSystemHelp.exportFile(app, file.getPath(), "text/plain"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://org.cocos2dx.cpp/files/score.txt"), streams.get(0));

        // A path with no file behind it starts no activity at all.
        LLSystemHelp.exportFile(app, file.getPath() + ".none", "text/plain");
        assertNull("a missing file shares nothing", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPickedFileIsCopiedIntoTheImportFolder() throws Exception {
        // Even with an empty argument the picker opens, with request code 1 and GET_CONTENT.
        assertTrue(LLSystemHelp.importFile(app, ""));
        IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // The result comes back as though the user picked the file. The copy keeps its name in the
        // files folder, and the native side hears the copy's path with its text/plain type.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked("words.txt", "abc")));
        File copy = new File(app.getFilesDir(), "words.txt");
        assertEquals("abc", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(heard("cppDidImport(" + copy.getPath() + ", text/plain)"));
    }

    @Test
    public void anAppOpenedWithATextFileImportsIt() throws Exception {
        // A VIEW intent at launch imports its data URI just as a picked file would.
        launch(new Intent(Intent.ACTION_VIEW).setDataAndType(picked("list.txt", "xyz"), "text/plain"));
        File copy = new File(app.getFilesDir(), "list.txt");
        assertEquals("xyz", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(heard("cppDidImport(" + copy.getPath() + ", text/plain)"));

        // The SEND intent carries the file only as a stream extra and has no data URI, so nothing
        // is copied.
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, picked("sent.txt", "s")));
        assertFalse("a file with no intent data is not imported", new File(app.getFilesDir(), "sent.txt").exists());
    }

    @Test
    public void mailAndLinksOpenTheirApps() throws Exception {
        // An empty recipient returns false before any intent is started.
        assertFalse(LLServices.sendAndroidEmail(app, "", "s", "t"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(LLServices.sendAndroidEmail(app, "a@b.c", "s", "t"));
        // The mail intent sits inside a chooser and carries the recipient as a one-element array.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("s", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        File report = new File(app.getCacheDir(), "shot.png");
        report.createNewFile();
        // The report file is attached as a content URI, and the empty last argument leaves out
        // EXTRA_TEXT.
        assertTrue(LLServices.sendReports(app, report.getPath(), "bug", ""));
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://org.cocos2dx.cpp/cache/shot.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(sent.hasExtra(Intent.EXTRA_TEXT));

        // A missing attachment fails; an existing one keeps the given MIME type on the inner
        // intent.
        assertFalse(LLServices.sendEmailFile(app, report.getPath() + ".none", "image/png", "s", "t"));
        assertTrue(LLServices.sendEmailFile(app, report.getPath(), "image/png", "s", "t"));
        assertEquals("image/png", ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The link opens through a plain VIEW intent with the URL unchanged.
        assertTrue(LLServices.openIntentUrl(app, "https://example.org/help"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());
    }
}
