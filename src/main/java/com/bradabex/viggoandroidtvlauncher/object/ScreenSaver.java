/*
 * Holds one MultilangString image path with a getter and setter, and it stays null until set.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class ScreenSaver {

    private MultilangString imagePath;

    public MultilangString getImagePath() {
        return imagePath;
    }

    public void setImagePath(MultilangString imagePath) {
        this.imagePath = imagePath;
    }
}
