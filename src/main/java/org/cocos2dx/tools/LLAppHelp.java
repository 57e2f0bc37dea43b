package org.cocos2dx.tools;

import android.view.View;
import android.view.WindowManager;

import org.cocos2dx.cpp.LLAppActivity;

/**
 * Prepares the activity's window and the game's view for the full-screen game.
 */
public class LLAppHelp {

    static final private String TAG = "cocos2dj::LLAppHelp";
    static final private boolean debugClass = false;

    private final LLAppActivity m_activity;

    public LLAppHelp(LLAppActivity activity) {
        m_activity = activity;
    }

    /**
     * Called before the game's view is made: the screen stays on while the game is shown.
     */
    public void init() {
        m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Hides the status and navigation bars in immersive sticky mode; called at start and each time
     * the window regains focus, since the system shows the bars again meanwhile.
     */
    public void llSystemUiVisibility(View view) {
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
