/*
 * Holds the multilingual icon path of a business unit; an Icons object carries one.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class BusinessUnit {

    private MultilangString iconPath;

    public MultilangString getIconPath() {
        return iconPath;
    }

    public void setIconPath(MultilangString iconPath) {
        this.iconPath = iconPath;
    }

}
