/*
 * The start: the device's stand-in (README, start command). It launches the manifest's launcher
 * activity under Robolectric as a device does (create, start, resume, window focus), turns the
 * screen, then pauses and destroys it; NativeSide prints each call the native side receives.
 */
package nativeside;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("device: launching " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> device = Robolectric.buildActivity(launcher, launch);

        device.create().start().resume().visible().windowFocusChanged(true);
        System.out.println("device: running; turning the screen");
        Configuration turned = new Configuration(device.get().getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        device.configurationChange(turned);
        System.out.println("device: closing the app");
        device.pause().stop().destroy();
        System.out.println("device: done, the native side heard " + NativeSide.calls.size() + " calls");
    }
}
