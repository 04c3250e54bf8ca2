package com.bradabex.viggoandroidtvlauncher.ui

import android.graphics.drawable.GradientDrawable

/**
 * Gradient background from the config styles. alpha is 0-255; a null orientation (no angle)
 * draws top to bottom.
 */
class DrawableGradient(
    orientation: Orientation?,
    colors: IntArray,
    alpha: Int,
    cornerRadius: Int
) : GradientDrawable(orientation ?: Orientation.TOP_BOTTOM, colors) {

    init {
        setAlpha(alpha)
        setCornerRadius(cornerRadius.toFloat())
    }
}
