package com.bradabex.viggoandroidtvlauncher.application

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.Executors
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.koin.core.context.stopKoin

/**
 * The application as Robolectric hosts it (Robolectric takes the Test-prefixed class). Robolectric
 * installs no manifest providers, so WorkManager gets its own instance here, as androidx.startup
 * gives it on a device; Koin is stopped when Robolectric ends the application, so that each test
 * starts its own. Robolectric also leaves a test's activities alive: their lifecycles are ended
 * then, so that their observers of DataManager's LiveData do not see the next test's values.
 */
@ExperimentalCoroutinesApi
class TestTViiiiApplication : TViiiiApplication() {
    private val liveActivities = mutableSetOf<Activity>()

    override fun onCreate() {
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, Configuration.Builder().build(),
            WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true))
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { liveActivities.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { liveActivities.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        super.onCreate()
    }

    private fun endFragments(manager: FragmentManager) {
        for (fragment in manager.fragments) {
            endFragments(fragment.childFragmentManager)
            (fragment.viewLifecycleOwnerLiveData.value?.lifecycle as? LifecycleRegistry)?.currentState = Lifecycle.State.DESTROYED
            (fragment.lifecycle as? LifecycleRegistry)?.currentState = Lifecycle.State.DESTROYED
        }
    }

    override fun onTerminate() {
        for (activity in liveActivities.filterIsInstance<FragmentActivity>()) {
            endFragments(activity.supportFragmentManager)
            (activity.lifecycle as? LifecycleRegistry)?.currentState = Lifecycle.State.DESTROYED
        }
        liveActivities.clear()
        stopKoin()
        super.onTerminate()
    }
}
