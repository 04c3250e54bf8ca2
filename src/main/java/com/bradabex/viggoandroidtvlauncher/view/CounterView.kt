/*
 * A counter widget built from an inflated layout with minus and plus buttons around a number
 * label. Clicks change `value`, and its observable delegate then calls `onValueChanged` and
 * rewrites the label.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import kotlin.properties.Delegates

class CounterView(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    init {
        inflate(context, R.layout.view_counter, this)
        findViewById<Button>(R.id.btn_minus).setOnClickListener {
            // The minus button stops at 1, while plus has no upper limit.
            if (value > 1) {
                value--
            }
        }
        findViewById<Button>(R.id.btn_plus).setOnClickListener {
            value++
        }
    }

    var onValueChanged: ((Int) -> Unit)? = null
    /**
     * Runs on every assignment, even when the value is the same; the callback fires before the
     * label is updated.
     */
    var value: Int by Delegates.observable(1) { _, _, newValue ->
        onValueChanged?.invoke(newValue)
        findViewById<TextView>(R.id.tv_counter).text = newValue.toString()
    }


}
