/*
 * Drives the activity through launch, rotation, pause, resume, stop and destroy, and checks which
 * of those reach the native side. It also checks the full-screen window setup and that a second
 * launch in the same process starts everything again.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

import nativeside.NativeSide;

import org.cocos2dx.AppTest;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LLAppActivityTest extends AppTest {

    @Test
    public void startResumeAndStopReachTheNativeSide() {
        // A plain launch already asks for the spell-check language and finishes the store start.
        assertTrue(heard("cppAppIsoLanguageForSpellCheckin()"));
        assertTrue(heard("cppBillingAsyncProcessDidEnd()"));

        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        device.configurationChange(turned);
        device.pause().resume().pause().stop().destroy();

        // Only lifecycle and orientation calls are kept. The first pause already reports a stop,
        // the resume reports a resume, and stop and destroy add nothing after the last stop.
        assertEquals(Arrays.asList("cppAndroidActivityStart()", "cppOrientationChanged(-1)",
                "cppAndroidActivityStop()", "cppAndroidActivityResume()", "cppAndroidActivityStop()"),
                NativeSide.calls.stream().filter(c -> c.matches("cppAndroid.*|cppOrientation.*")).toList());
        assertTrue(app.isDestroyed());

        // launched again while the process lives on
        NativeSide.calls.clear();
        // Native state from the first activity survives here, as it would in a live process, so
        // this checks the second activity re-registers its store and spell checker.
        app = Robolectric.buildActivity(LLAppActivity.class).setup().get();
        assertTrue(heard("cppAndroidActivityStart()") && heard("cppBillingAsyncProcessDidEnd()"));
        assertTrue("the spell checker is set up again", LLSystemHelp.spellCheck(app, "word"));
    }

    @Test
    public void theGameIsFullScreenAndImmersiveAgainOnFocus() {
        View game = app.findViewById(android.R.id.content);
        // The game's view is the first child of the content frame.
        game = ((android.view.ViewGroup) game).getChildAt(0);
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(immersive, game.getSystemUiVisibility() & immersive);
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Clearing the flags stands for the system showing the bars; losing and regaining focus
        // must hide them again.
        game.setSystemUiVisibility(0);
        device.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(immersive, game.getSystemUiVisibility() & immersive);
    }
}
