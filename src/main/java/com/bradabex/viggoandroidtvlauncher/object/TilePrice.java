/*
 * Holds a price amount, a display flag and a color string with paired accessors.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class TilePrice {
    private double value;
    private boolean isDisplayed;
    private String color;

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setDisplayed(boolean displayed) {
        this.isDisplayed = displayed;
    }

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public void setColor(String color) {
        // Trims surrounding whitespace, and a null color throws NullPointerException.
        this.color = color.trim();
    }

    public String getColor() {
        return color;
    }
}
