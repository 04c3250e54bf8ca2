package com.bradabex.viggoandroidtvlauncher.utilities;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Video output control of the box's Amlogic video layer.
 */
public class DTVControl {
    private static final String TAG = DTVControl.class.getSimpleName();
    private static final String SCREEN_MODE_FILE = "/sys/class/video/screen_mode";

    /** Values of the video layer's screen_mode: FULL_SCREEN stretches the video over the screen. */
    public enum DTV_MODE {
        FULL_SCREEN(1);

        private final int value;

        DTV_MODE(int value) {
            this.value = value;
        }
    }

    /**
     * Writes the mode to the video layer. Boxes without that control keep their mode; the failure
     * is only logged.
     */
    public static void setScreenMode(DTV_MODE mode) {
        try (FileWriter writer = new FileWriter(SCREEN_MODE_FILE)) {
            writer.write(String.valueOf(mode.value));
        } catch (IOException e) {
            Log.w(TAG, "Can't set screen mode " + mode + ": " + e.getMessage());
        }
    }
}
