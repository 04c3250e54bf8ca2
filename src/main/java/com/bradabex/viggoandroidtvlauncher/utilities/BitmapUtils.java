/*
 * Resolves a content image path by putting the stored base directory in place of the placeholder,
 * then returns the decoded file from the application's memory cache or from disk. When limits are
 * given, the file is subsampled before it is cached, under a key that also holds those limits.
 * Resource and asset images are decoded each time and never cached.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.cache.BitmapCacheManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images of the content (files under the base dir), resources and assets. File images go
 * through the application's bitmap cache. A failed decode gives null.
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();
    /**
     * The slashes are replaced too, so the stored base dir must bring its own separators:
     * "/%basedir%/img/a.png" with base "/data/x/" gives "/data/x/img/a.png".
     */
    private static final String BASE_DIR_PLACEHOLDER = "/%basedir%/";

    public static Bitmap getBitmap(Context context, String path) {
        return getBitmap(context, path, 0, 0);
    }

    /**
     * A positive maxWidth/maxHeight decodes at the largest power-of-two subsample that still
     * covers both limits, so big pictures are not loaded at full size.
     */
    public static Bitmap getBitmap(Context context, String path, int maxWidth, int maxHeight) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // A null base dir is turned into the text "null", so such a path normally fails the isFile
        // check below and returns null.
        String filePath = path.replace(BASE_DIR_PLACEHOLDER, String.valueOf(Preferences.INSTANCE.getKeyBaseDir(context)));
        if (!new File(filePath).isFile()) {
            Log.d(TAG, "no image file " + filePath);
            return null;
        }
        // The limits are part of the key, so one file decoded at 0x0 and at 320x180 is cached as
        // two separate bitmaps.
        String key = filePath + "#" + maxWidth + "x" + maxHeight;
        // Caching happens only when the application object is TViiiiApplication; otherwise every
        // call decodes from disk.
        BitmapCacheManager cache = context.getApplicationContext() instanceof TViiiiApplication
                ? ((TViiiiApplication) context.getApplicationContext()).getBitmapCacheManager() : null;
        Bitmap bitmap = cache == null ? null : cache.getBitmapFromMemCache(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            // The first pass reads only the image's size into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int sampleSize = 1;
            // The sample doubles while the halved image still covers both limits: a 1920x1080
            // image with limits 400x300 stops at 2 (960x540), because at 4 the height of 270 is
            // below 300.
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            // New options clear inJustDecodeBounds, so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // A failed decode caches nothing, so the next call tries the file again.
        if (bitmap != null && cache != null) {
            cache.addBitmapToMemoryCache(key, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d(TAG, "no asset " + assetPath);
            return null;
        }
    }
}
