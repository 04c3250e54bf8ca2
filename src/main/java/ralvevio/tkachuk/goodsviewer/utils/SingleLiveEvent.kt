package ralvevio.tkachuk.goodsviewer.utils

import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * This LiveData only calls the observer if there's an explicit call to setValue() or call().
 *
 * Note that only one observer is going to be notified of changes.
 */

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Forward a change only while it is still pending
        super.observe(owner,
            Observer<T> {
                // The first wrapper to see the flag clears it, so each value reaches one observer
                // once and is not replayed on resubscribe.
                if (pending.compareAndSet(true, false)) {
                        observer.onChanged(it)
                    }
                }
            )
    }

    @MainThread
    override fun setValue(t: T?) {
        // Set before super.setValue, which dispatches to active observers at once; if set
        // afterwards, the value would be dropped.
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Emits a null value.
     */

    @MainThread
    fun call() {
        value = null
    }

    @MainThread
    fun callWithValue(element: T){
        value = element
    }


    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
