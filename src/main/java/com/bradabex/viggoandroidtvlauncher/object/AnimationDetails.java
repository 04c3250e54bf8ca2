package com.bradabex.viggoandroidtvlauncher.object;

/**
 * Holds the two fade durations; both are 0 until set, and no unit is fixed here.
 */
public class AnimationDetails {

    private int fadeInAnimationDuration;

    private int fadeOutAnimationDuration;

    /**
     * @param fadeInAnimationDuration the fadeInAnimationDuration to set
     */
    public void setFadeInAnimationDuration(int fadeInAnimationDuration) {
        this.fadeInAnimationDuration = fadeInAnimationDuration;
    }

    /**
     * @return the fadeInAnimationDuration
     */
    public int getFadeInAnimationDuration() {
        return fadeInAnimationDuration;
    }

    /**
     * @param fadeOutAnimationDuration the fadeOutAnimationDuration to set
     */
    public void setFadeOutAnimationDuration(int fadeOutAnimationDuration) {
        this.fadeOutAnimationDuration = fadeOutAnimationDuration;
    }

    /**
     * @return the fadeOutAnimationDuration
     */
    public int getFadeOutAnimationDuration() {
        return fadeOutAnimationDuration;
    }
}
