package com.bradabex.viggoandroidtvlauncher.application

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
 * starts its own.
 */
@ExperimentalCoroutinesApi
class TestTViiiiApplication : TViiiiApplication() {
    override fun onCreate() {
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, Configuration.Builder().build(),
            WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true))
        super.onCreate()
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
