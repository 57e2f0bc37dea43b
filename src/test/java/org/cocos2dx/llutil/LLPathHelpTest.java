/*
 * Checks that the path and device helpers report Robolectric's app environment, that the string
 * helpers treat composed and decomposed accents alike, and how the character-class checks decide.
 * Most expected values come straight from the test runtime, such as the "en" locale and the sdk
 * level.
 */
package org.cocos2dx.llutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.cocos2dx.AppTest;
import org.junit.Test;

public class LLPathHelpTest extends AppTest {

    @Test
    public void pathsAndDeviceStringsDescribeThisApp() {
        assertEquals("org.cocos2dx.cpp", LLPathHelp.packageName(app));
        // The bundle path points at the packaged resources file the test runtime builds.
        assertTrue(LLPathHelp.appBundleDirectory(app).endsWith("app.ap_"));
        assertEquals("en", LLPathHelp.deviceIsoLanguage());
        assertEquals(app.getFilesDir().getAbsolutePath(), LLPathHelp.userDirectory(app));
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), LLPathHelp.getSharablePath(app));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), LLPathHelp.externalPath());
        assertTrue(LLPathHelp.buildVersionSdk().endsWith("(sdk 35)"));
        assertTrue(LLPathHelp.deviceInfos().matches("Device: .*\\(model: .*, product: .*\\)"));
        assertEquals("java communication ok", LLPathHelp.javaCommunicationTest());
    }

    @Test
    public void stringsCompareComposedAndDecomposedAccentsAlike() {
        // "e" followed by a combining acute is the decomposed form of the composed é used below.
        String decomposed = "cafe\u0301";
        assertTrue(LLStringHelp.stringEquals(decomposed, "caf\u00e9"));
        assertTrue(LLStringHelp.stringEqualsIgnoreCase(decomposed, "CAF\u00c9"));
        assertTrue(LLStringHelp.stringContains("un " + decomposed, "\u00e9"));
        // The composed target matches the decomposed text, and the result comes back composed.
        assertEquals("cafe", LLStringHelp.replace(decomposed, "\u00e9", "e"));
        // An empty target returns the input untouched, still in decomposed form.
        assertEquals("an empty target changes nothing", decomposed, LLStringHelp.replace(decomposed, "", "x"));
        // Case changes and trim return the composed form.
        assertEquals("CAF\u00c9", LLStringHelp.toUpper(decomposed));
        assertEquals("caf\u00e9", LLStringHelp.toLower("CAFE\u0301"));
        assertEquals("caf\u00e9", LLStringHelp.trim(" " + decomposed + " "));
    }

    @Test
    public void characterClassesAskForAnyCharacterOfTheClass() {
        // Each check is true as soon as any one character belongs to the class, and an empty
        // string is false.
        assertTrue(LLStringHelp.isLower("ABc"));
        assertFalse(LLStringHelp.isLower("ABC"));
        assertTrue(LLStringHelp.isUpper("abC"));
        assertTrue(LLStringHelp.isDigit("a1"));
        assertFalse(LLStringHelp.isDigit(""));
        assertTrue(LLStringHelp.isPunctuation("oui?"));
        // Guillemets and the hyphen do not count.
        assertFalse("only the six ASCII marks count", LLStringHelp.isPunctuation("\u00ab-\u00bb"));
    }
}
