package org.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.billingclient.api.BillingClient;

import java.util.Map;

import nativeside.NativeSide;

import org.cocos2dx.cpp.LLAppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Each test starts the app as a new process does, with the native side's default answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<LLAppActivity> device;
    protected LLAppActivity app;

    @Before
    public void launchApp() {
        // FileProvider caches its paths statically, and every test has its own data folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        BillingClient.resetForTest();
        NativeSide.reset();
        launch(null);
    }

    protected void launch(Intent intent) {
        NativeSide.calls.clear();
        device = Robolectric.buildActivity(LLAppActivity.class, intent).setup();
        app = device.get();
    }

    protected static boolean heard(String call) {
        return NativeSide.calls.contains(call);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
