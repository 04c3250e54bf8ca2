package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import android.util.TypedValue

/**
 * dp to whole pixels, truncated: 40 dp at density 2.0 gives 80 px.
 */
fun dpToPx(dp: Int, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
