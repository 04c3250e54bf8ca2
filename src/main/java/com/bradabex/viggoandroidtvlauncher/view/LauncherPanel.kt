package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout

/**
 * The panel the tile views are placed on (each tile brings RelativeLayout params with its size and
 * position). Tiles added through fadeIn appear with a short fade.
 */
class LauncherPanel : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun fadeIn(view: View?) {
        if (view == null) return
        addView(view)
        view.startAnimation(AlphaAnimation(0.0f, 1.0f).apply { duration = FADE_IN_MILLIS })
    }

    fun fadeIn(views: List<View>?) {
        views?.forEach { fadeIn(it) }
    }

    companion object {
        private const val FADE_IN_MILLIS = 300L
    }
}
