package com.bradabex.viggoandroidtvlauncher.legacy;

import android.util.Log;

/**
 * Root helpers for the box's built-in DVB service.
 */
public class DvbUtils {
    private static final String TAG = DvbUtils.class.getSimpleName();

    /**
     * Opens the DVB service's data folders (FileSystem.DVB_DIRECTORY_NAME and its 4.2 name) to
     * everyone by running chmod as root. Needs su on the box; the command's exit code is logged.
     */
    public static void changeModOfDVB() throws Exception {
        String command = "chmod -R 777 /data/data/" + FileSystem.DVB_DIRECTORY_NAME
                + " /data/data/" + FileSystem.DVB_DIRECTORY_NAME4_2;
        Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
        Log.d(TAG, command + " exit " + process.waitFor());
    }
}
