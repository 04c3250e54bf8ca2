/*
 * Loads a Typeface from the app's assets at the font path held in Settings, creating a new
 * Typeface on each call.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.graphics.Typeface;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;

public class FontUtils {
    public static Typeface getBradabexTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), Settings.INSTANCE.getFONT_HELVETICA_65());
    }
}
