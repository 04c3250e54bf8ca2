/*
 * Wraps a GradientDrawable with a uniform grey fill and keeps its corner radius, stroke width and
 * stroke color in fields so they can be read back. Each setter updates both the field and the
 * drawable and returns the same drawable instance, not a new one.
 */
package com.bradabex.viggoandroidtvlauncher.addition;

import android.graphics.drawable.GradientDrawable;

public class BradabexBorder {

    private int cornerRadius = 0;
    private int strokeWidth = 0;
    private int strokeColor = 0;
    GradientDrawable gd = null;

    public BradabexBorder(int cornerRadius, int strokeWidth, int strokeColor) {
        // Both gradient colors are equal, so the fill is one solid color.
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF868687, 0xFF868687});
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        gd.setCornerRadius(this.cornerRadius);
        gd.setStroke(this.strokeWidth, this.strokeColor);
    }


    public GradientDrawable setRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        gd.setCornerRadius(this.cornerRadius);
        return gd;
    }

    public GradientDrawable setStroke(int strokeWidth, int strokeColor) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        gd.setStroke(this.strokeWidth, this.strokeColor);
        return gd;
    }

    public int getRadius() {
        return cornerRadius;
    }

    public int getWidth() {
        return strokeWidth;
    }

    public int getColor() {
        return strokeColor;
    }

    public GradientDrawable getDrawable() {
        return gd;
    }

    public BradabexBorder getBorder() {
        return this;
    }
}
