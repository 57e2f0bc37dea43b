/*
 * Checks the permission bridge with the native side. A request for a permission that is already
 * granted returns 0 and is answered at once as granted. A request for one not yet granted goes
 * through the activity's system request, and its answer waits for onRequestPermissionsResult. A
 * second test checks that an app-settings request starts the system details page for this package.
 */
package org.cocos2dx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.cocos2dx.AppTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class LLPermHelpTest extends AppTest {

    @Test
    public void aGrantedPermissionIsAnsweredAtOnceAndAnotherAfterTheSystemDialog() {
        // Granting through the application's shadow makes the permission count as held before any
        // dialog, which is why the request on the next line gets an immediate answer.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, LLPermHelp.requestPermission(app, LLPermHelp.LL_PERM_RECORD_AUDIO));
        assertTrue(heard("cppPermissionResult(0, 1)"));
        assertTrue(LLPermHelp.isPermissionByInt(app, LLPermHelp.LL_PERM_RECORD_AUDIO));
        assertFalse(LLPermHelp.isPermissionByInt(app, LLPermHelp.LL_PERM_FILE_WRITE));

        LLPermHelp.requestPermission(app, LLPermHelp.LL_PERM_FILE_WRITE);
        PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(LLPermHelp.LL_PERM_FILE_WRITE, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // No answer for the file-write code has been sent yet, so the native side hears nothing
        // until the result callback below runs.
        assertFalse(heard("cppPermissionResult(2, 1)"));

        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(heard("cppPermissionResult(2, 1)"));
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(heard("cppPermissionResult(2, 0)"));
        // An empty grant array, which is what a cancelled dialog delivers, must be reported as a
        // refusal for whatever request code comes with it.
        app.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue("a cancelled request is a refusal", heard("cppPermissionResult(1, 0)"));

        LLPermHelp.requestPermission(app, 9);
        assertTrue("an unknown code has nothing to ask", heard("cppPermissionResult(9, 1)"));
    }

    @Test
    public void appSettingsOpenTheAppsDetailsPage() {
        assertTrue(LLSystemHelp.goToAppSettings(app));
        // getNextStartedActivity hands back the intent that goToAppSettings started, so the
        // asserts below check its action and package URI.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(Uri.parse("package:org.cocos2dx.cpp"), opened.getData());
    }
}
