/*
 * Fetches another installed app's icon from the PackageManager and rescales it to a fixed 100 by
 * 100 bitmap, returning null when that fails.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class PackageUtilities {
    private static final String TAG = "Utilities";

    public static boolean isPackageInstalled(Context context, String packagename) {
        return true;
    }

    /**
     * Width and height are scaled separately, so a 192x96 icon gets factors of about 0.52 and 1.04
     * and is stretched to 100x100, with filtering on for smoother scaling. An unknown package, or
     * an icon that is not a BitmapDrawable, ends in the catch, which logs the package as not found
     * and returns null.
     */
    public static Bitmap getExternalAppIcon(final Context context, String packagename) {
        final PackageManager pm = context.getPackageManager();
        Bitmap bm = null;
        try {
            bm = ((BitmapDrawable) pm.getApplicationIcon(packagename)).getBitmap();
            int width = bm.getWidth();
            int height = bm.getHeight();
            int newWidth = 100;
            int newHeight = 100;

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        } catch (Exception ex) {
            Log.e(TAG, packagename + " was not found.");
            bm = null;
        }

        return bm;
    }
}
