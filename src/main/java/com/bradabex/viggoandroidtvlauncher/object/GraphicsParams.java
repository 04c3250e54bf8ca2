/*
 * Holds one item's style: text and background colours and image paths as strings, opacity, a
 * background type and a gradient angle. getOrientation converts the angle into one of eight
 * GradientDrawable orientations by 45-wide sectors, and the string setters trim whitespace before
 * storing.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import android.graphics.drawable.GradientDrawable;

/**
 * Represent object received from the cloud that indicates the style of the item
 */
public class GraphicsParams {

    /**
     * Three background kinds; a new instance starts as image.
     */
    public enum BgType {
        single, gradient, image
    }

    /**
     * Colours are kept as raw strings; nothing here parses or validates them.
     */
    private String textColor;

    private String backgroundImagePath;

    private String textBackgroundColor;

    private String startBackgroundColor;

    private String endBackgroudColor;

    private String image;

    /**
     * Starts at 255; setOpacity stores any int unchanged, with no clamping to that range.
     */
    private int opacity = 255;//100%

    private GraphicsParams.BgType bgType = BgType.image;

    /**
     * -1 marks an unset angle; it matches no sector in getOrientation and yields TOP_BOTTOM.
     */
    private int angle = -1;

    /**
     * Tests sectors in order: 0 to 22 and 337 to 360 give BOTTOM_TOP, then each 45-wide band turns
     * a step further. Because angle is an int, 67 still gives BL_TR while 68 gives LEFT_RIGHT; 90
     * gives LEFT_RIGHT, 180 TOP_BOTTOM, 300 BR_TL. Negative values and 361 or more match nothing
     * and fall back to TOP_BOTTOM.
     */
    public GradientDrawable.Orientation getOrientation() {
        if (angle >= 0 && angle < 23){
            return GradientDrawable.Orientation.BOTTOM_TOP;
        } else if (angle >= 23 && angle < 67.5) {
            return GradientDrawable.Orientation.BL_TR;
        }else if (angle >= 337 && angle < 361) {
            return GradientDrawable.Orientation.BOTTOM_TOP;
        }else if (angle >= 67.5 && angle < 112.5) {
            return GradientDrawable.Orientation.LEFT_RIGHT;
        }else if (angle >= 112.5 && angle < 157.5) {
            return GradientDrawable.Orientation.TL_BR;
        } else if (angle >= 157.5 && angle < 202.5) {
            return GradientDrawable.Orientation.TOP_BOTTOM;
        } else if (angle >= 202.5 && angle < 247.5) {
            return GradientDrawable.Orientation.TR_BL;
        } else if (angle >= 247.5 && angle < 292.5) {
            return GradientDrawable.Orientation.RIGHT_LEFT;
        } else if (angle >= 292.5 && angle < 337) {
            return GradientDrawable.Orientation.BR_TL;
        }
        return GradientDrawable.Orientation.TOP_BOTTOM;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * @param bgType the bgType to set
     */
    public void setBgType(GraphicsParams.BgType bgType) {
        this.bgType = bgType;
    }

    /**
     * @return the bgType
     */
    public GraphicsParams.BgType getBgType() {
        return bgType;
    }

    public void setTextColor(String textColor) {
        // Trims before storing; a null argument throws NullPointerException here, as in the other
        // colour and path setters, whereas setImage skips null.
        this.textColor = textColor.trim();
    }

    public String getTextColor() {
        return textColor;
    }

    /**
     * @param backgroundImagePath the backgroundImagePath to set
     */
    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath.trim();

    }

    /**
     * @return the backgroundImagePath
     */
    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    /**
     * @param textBackgroundColor the textBackgroundColor to set
     */
    public void setTextBackgroundColor(String textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor.trim();
    }

    /**
     * @return the textBackgroundColor
     */
    public String getTextBackgroundColor() {
        return textBackgroundColor;
    }

    /**
     * @param startBackgroundColor the startBackgroundColor to set
     */
    public void setStartBackgroundColor(String startBackgroundColor) {
        this.startBackgroundColor = startBackgroundColor.trim();
    }

    /**
     * @return the startBackgroundColor
     */
    public String getStartBackgroundColor() {
        return startBackgroundColor;
    }

    /**
     * @param endBackgroudColor the endBackgroudColor to set
     */
    public void setEndBackgroudColor(String endBackgroudColor) {
        this.endBackgroudColor = endBackgroudColor.trim();
    }

    /**
     * @return the endBackgroudColor
     */
    public String getEndBackgroudColor() {
        return endBackgroudColor;
    }

    /**
     * @param opacity the opacity to set
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * @return the opacity
     */
    public int getOpacity() {
        return opacity;
    }

    public void setImage(String image) {

        // A null image leaves the earlier value in place instead of clearing it.
        if (image != null) {
            this.image = image.trim();
        }

    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }
}
