/*
 * Checks that resuming reports whether the device is online to the native side. The billing update
 * is asked for only when the device is online and the native setting cppNeedBillingNetworkCheck is
 * not "n". With the setting left unset, billing is asked for.
 */
package org.cocos2dx.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import nativeside.NativeSide;

import org.cocos2dx.AppTest;
import org.junit.Test;

public class LLSystemHelpNetworkTest extends AppTest {

    @Test
    public void resumeReportsTheNetworkAndUpdatesBillingWhenAsked() {
        assertTrue(LLSystemHelp.resumeSystem(app, 0));
        assertTrue(heard("cppNetworkReady(1)"));
        assertTrue("the store is asked again", heard("cppBillingAsyncProcessDidEnd()"));
        assertTrue(LLSystemHelp.isOnline(app));

        NativeSide.calls.clear();
        NativeSide.settings.put("cppNeedBillingNetworkCheck", "n");
        LLSystemHelp.resumeSystem(app, 0);
        assertTrue(heard("cppNetworkReady(1)"));
        assertFalse(heard("cppBillingAsyncProcessDidEnd()"));

        NativeSide.calls.clear();
        NativeSide.settings.put("cppNeedBillingNetworkCheck", "y");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline: the report becomes 0 and billing is
        // skipped even though the setting says "y".
        shadowOf(cm).setActiveNetworkInfo(null);
        LLSystemHelp.resumeSystem(app, 0);
        assertTrue(heard("cppNetworkReady(0)"));
        assertFalse(heard("cppBillingAsyncProcessDidEnd()"));
        assertFalse(LLSystemHelp.isOnline(app));
        // Without an activity, resume does nothing and returns false.
        assertFalse(LLSystemHelp.resumeSystem(null, 0));
    }
}
