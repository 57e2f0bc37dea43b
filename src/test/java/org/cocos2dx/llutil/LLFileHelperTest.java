/*
 * Exercises the folder, file, listing, zip and free-space helpers against the app's files folder.
 * List results prefix every name with the "<||>" separator, and zip input joins paths the same
 * way. The unzip test also checks that an entry pointing outside the target folder is not written.
 */
package org.cocos2dx.llutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.AppTest;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class LLFileHelperTest extends AppTest {

    private String root() {
        return app.getFilesDir().getAbsolutePath();
    }

    @Test
    public void filesAreCreatedListedClearedAndDeleted() {
        // Every missing level of "a/b/c" is created, provided the root exists.
        assertTrue(LLSystemHelp.createSubFolders(app, root(), "a/b/c", 0));
        assertTrue(new File(root(), "a/b/c").isDirectory());
        String a = root() + "/a";
        assertTrue(LLFileHelper.createFile(a, "f.txt", "x"));
        // createFile never overwrites; it reports false and keeps "x".
        assertFalse("an existing file is left as it is", LLFileHelper.createFile(a, "f.txt", "y"));

        assertEquals("<||>f.txt", LLFileHelper.listFiles(a));
        assertEquals("<||>b", LLFileHelper.listDirectory(a));
        // Splitting "<||>f.txt<||>b" gives "", "f.txt" and "b". The leading empty piece is dropped
        // from the count, leaving 2 entries in either order.
        assertEquals(2, LLFileHelper.listFileAndDirectory(a).split("<\\|\\|>").length - 1);

        // Clearing removes the files but keeps subfolder b, as the next two checks show.
        assertTrue(LLSystemHelp.clearDirectory(app, a, 0));
        assertEquals("", LLFileHelper.listFiles(a));
        assertEquals("<||>b", LLFileHelper.listDirectory(a));

        LLFileHelper.createFile(a, "g.txt", "x");
        // deleteFile refuses a directory.
        assertFalse("a folder is not deleted as a file", LLSystemHelp.deleteFile(app, a));
        LLFileHelper.createFile(a, "h.txt", "x");
        // Despite its name, forceDeleteFullDirectory also removes a single file.
        assertTrue(LLPathHelp.forceDeleteFullDirectory(a + "/h.txt"));
        assertFalse(new File(a, "h.txt").exists());
        assertTrue(LLSystemHelp.deleteFile(app, a + "/g.txt"));
        assertFalse(new File(a, "g.txt").exists());
        // The folder goes with its nested b/c and g.txt.
        assertTrue(LLPathHelp.forceDeleteFullDirectory(a));
        assertFalse(new File(a).exists());

        ShadowStatFs.registerStats(root(), 1000, 800, 600);
        // The arguments are total, free and available blocks. The result uses the 600 available
        // blocks: 600 × BLOCK_SIZE bytes divided by 1048576 bytes per MiB.
        assertEquals(600 * ShadowStatFs.BLOCK_SIZE / 1048576, LLPathHelp.megaFreeOnStorage(root()));
    }

    @Test
    public void subFoldersNeedAnExistingRoot() {
        // Under a missing root, nothing is created at all, not even the root.
        assertFalse(LLSystemHelp.createSubFolders(app, root() + "/missing", "a/b", 0));
        assertFalse(new File(root(), "missing").exists());
        // An empty folder makes clearDirectory report false, not success.
        assertFalse("an empty folder has nothing to clear", LLSystemHelp.clearDirectory(app, root(), 0));
    }

    @Test
    public void zippedFilesUnzipIntoAnotherFolder() throws Exception {
        File one = new File(root(), "one.txt");
        File two = new File(root(), "two.txt");
        Files.write(one.toPath(), "first".getBytes());
        Files.write(two.toPath(), "second\nline".getBytes());
        String zip = root() + "/both.zip";
        // Both paths go in as one string joined by the separator.
        assertTrue(LLSystemHelp.zipFilePaths(app, one + "<||>" + two, zip));

        File out = new File(root(), "out");
        out.mkdir();
        assertTrue(LLSystemHelp.unzipFilePaths(app, zip, out.getPath()));
        // Each extracted file ends with a newline even when the original did not, so content comes
        // back line by line.
        assertEquals("first\n", new String(Files.readAllBytes(new File(out, "one.txt").toPath())));
        assertEquals("second\nline\n", new String(Files.readAllBytes(new File(out, "two.txt").toPath())));
        assertFalse("a missing zip", LLSystemHelp.unzipFilePaths(app, zip + ".none", out.getPath()));
    }

    @Test
    public void anEntryThatWouldLandOutsideTheFolderIsSkipped() throws Exception {
        String zip = root() + "/evil.zip";
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // The "../" entry would resolve outside out; it is skipped, while the following entry
            // is still extracted.
            z.putNextEntry(new ZipEntry("../outside.txt"));
            z.write(1);
            z.putNextEntry(new ZipEntry("inside.txt"));
            z.write(2);
        }
        File out = new File(root(), "out");
        out.mkdir();
        LLSystemHelp.unzipFilePaths(app, zip, out.getPath());
        assertFalse(new File(root(), "outside.txt").exists());
        assertTrue(new File(out, "inside.txt").exists());
    }
}
