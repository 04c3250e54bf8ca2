// Stand-in for Anko's async helpers (org.jetbrains.anko, anko-commons; not served): only what the
// launcher calls. doAsync/doAsyncResult run the task on a background pool; uiThread runs its block
// on the main looper while the receiver is still referenced.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs against: a weak reference to the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object AsyncPool {
    val executor: ExecutorService = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { r ->
        Thread(r, "anko-async").apply { isDaemon = true }
    }
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
}

/**
 * Runs [f] with the receiver on the main thread: at once when called there, else posted to the
 * main looper. Returns false, without running [f], when the receiver is already gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver) else AsyncPool.mainHandler.post { f(receiver) }
    return true
}

/** Runs [task] off the main thread. A throwable goes to [exceptionHandler] if given, else is dropped. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AsyncPool.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
        }
    }
}

/** Runs [task] off the main thread; its result (or its throwable, after [exceptionHandler]) comes through the Future. */
fun <T, R> T.doAsyncResult(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> R): Future<R> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AsyncPool.executor.submit<R> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
            throw t
        }
    }
}
