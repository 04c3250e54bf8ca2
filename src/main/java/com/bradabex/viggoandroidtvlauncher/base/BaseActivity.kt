/*
 * Base activity that keeps the screen on, routes its base context through LocaleManager and ties
 * Rx cleanup to the lifecycle. Each onStart makes a fresh CompositeDisposable. onStop and
 * onDestroy dispose it and unsubscribe the optional RxJava 1 Subscription.
 */
package com.bradabex.viggoandroidtvlauncher.base

import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

import io.reactivex.disposables.CompositeDisposable

import rx.Subscription

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(){
    /**
     * onStop and onDestroy read this without a check, so they rely on onStart having run first.
     */
    lateinit var disposable: CompositeDisposable
        protected set
    private var subscription: Subscription?=null
    var viewModel: VM? = null
        protected set
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onStart() {
        super.onStart()
        // A disposed CompositeDisposable disposes anything added later, so a restarted activity
        // needs a new one.
        if (this::disposable.isInitialized) {
            disposable.dispose()
        }
        disposable = CompositeDisposable()
    }

    override fun onStop() {
        disposable.dispose()
        subscription?.unsubscribe()

        super.onStop()
    }
    override fun onDestroy() {
        // Running this again after onStop does no harm, because dispose can be called more than
        // once.
        disposable.dispose()
        subscription?.unsubscribe()
        super.onDestroy()
    }
    override fun attachBaseContext(newBase: Context?) {
        Log.d("BaseActivity","attach locale = ${newBase?.let { LocaleManager.instance.getLocale(it) }}")
        // Whatever LocaleManager.onAttach returns becomes this activity's base context, so
        // resources resolve through it.
        super.attachBaseContext(LocaleManager.instance.onAttach(newBase))
    }

    protected fun getSubscription(): Subscription? {
        return subscription
    }
    fun setSubscription(subscription: Subscription?) {
        this.subscription = subscription
    }

    override fun onResume() {
        // Failures while changing the volume are printed and swallowed, so super.onResume is
        // always reached.
        try {
            if (Preferences.getKeyVolumeToMax(this)) {
                 MovieUtilities.setMaxVolumeAndUnmute();
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onResume()
    }
}
