/*
 * Holds one multilingual icon path, so the icon path can differ by locale, through a getter and
 * setter.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class OperationalUnit {
    private MultilangString iconPath;

    public MultilangString getIconPath() {
        return iconPath;
    }

    public void setIconPath(MultilangString iconPath) {
        this.iconPath = iconPath;
    }
}
