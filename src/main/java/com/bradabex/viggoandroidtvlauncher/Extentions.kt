package com.bradabex.viggoandroidtvlauncher

import android.content.res.Resources
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Small helpers shared by the fragments: LiveData subscriptions, visibility, toasts, dp.
 */
object Extentions {

    /** Density-independent pixels to pixels, e.g. 3.dp is 6 on an xhdpi screen. */
    val Int.dp: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /** Shows the view, or removes it from the layout (GONE). */
    fun View.isVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun Fragment.showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** The nearest enclosing fragment of the given class, or null when none encloses this one. */
    fun Fragment.getParentFragmentByClass(clazz: Class<out Fragment>): Fragment? {
        var parent = parentFragment
        while (parent != null && !clazz.isInstance(parent)) {
            parent = parent.parentFragment
        }
        return parent
    }

    /** Delivers every non-null value while the owner is active; null values are skipped. */
    fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, block: (T) -> Unit) {
        observe(owner, Observer { value -> value?.let(block) })
    }

    fun <T> LifecycleOwner.subscribe(liveData: LiveData<T>, block: (T) -> Unit) =
        liveData.subscribe(this, block)

    @JvmName("subscribeWithOwner")
    fun <T> subscribe(owner: LifecycleOwner, liveData: LiveData<T>, block: (T) -> Unit) =
        liveData.subscribe(owner, block)

    /** Delivers every value, null included (one-shot events carry null). */
    fun <T> LiveData<T>.subscribeNullable(owner: LifecycleOwner, block: (T?) -> Unit) {
        observe(owner, Observer { value -> block(value) })
    }

    fun <T> LifecycleOwner.subscribeNullable(liveData: LiveData<T>, block: (T?) -> Unit) =
        liveData.subscribeNullable(this, block)
}
