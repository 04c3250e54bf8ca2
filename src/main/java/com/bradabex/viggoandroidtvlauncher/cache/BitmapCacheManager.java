package com.bradabex.viggoandroidtvlauncher.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCacheManager extends LruCache<String, Bitmap> {

    /**
     * maxSize is in bytes, matching what sizeOf returns.
     */
    public BitmapCacheManager(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The cache size is measured in bytes rather than number of items.
        return value.getRowBytes() * value.getHeight();
    }

    // Optional caching utility functions
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // An existing entry for the key is kept, and the new bitmap is ignored.
        if (getBitmapFromMemCache(key) == null) {
            put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return get(key);
    }
}
