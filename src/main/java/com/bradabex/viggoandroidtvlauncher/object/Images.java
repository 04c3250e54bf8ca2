/*
 * Holds a single ScreenSaver reference, read and replaced through one getter and setter pair.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class Images {
    private ScreenSaver screenSaver;

    public ScreenSaver getScreenSaver() {
        return screenSaver;
    }

    public void setScreenSaver(ScreenSaver screenSaver) {
        this.screenSaver = screenSaver;
    }
}
