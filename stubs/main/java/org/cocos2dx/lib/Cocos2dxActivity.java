/*
 * Stand-in for the cocos2d-x engine's Java side (not in this repository): an Activity that shows
 * the view onCreateView() returns. The engine's renderer, input and native start are not rebuilt.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** The engine shows or hides the navigation buttons; the stand-in has none to show. */
    public void setEnableVirtualButton(boolean value) {
    }
}
