/*
 * MediaController whose Back key also closes the screen that hosts it, before normal key handling
 * runs.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

public class TViiiiMediaController extends MediaController {

    public TViiiiMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TViiiiMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    /**
     * Fast-forward and rewind buttons are enabled by default here.
     */
    public TViiiiMediaController(Context context) {
        super(context, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The check looks only at the key code, so any Back key event reaching this controller
        // finishes the activity. getContext() must be an Activity, or the cast throws.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((Activity) getContext()).finish();
        }
        return super.dispatchKeyEvent(event);
    }
}
