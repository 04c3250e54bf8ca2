/*
 * Hosts the launcher's navigation graph and opens the home screen each time the view model
 * publishes a config. Its view model is built through Koin from the generic argument of
 * BaseActivity. Other code can take over key handling by setting the three key callbacks, which
 * are asked before the default Activity handling. A new intent, such as pressing Home while the
 * launcher is already running, schedules one delayed step back in the navigation stack.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Intent
import android.content.pm.ResolveInfo
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class MainActivity : BaseActivity<MainViewModel>() {

    /**
     * A non-null callback is asked first, and any non-null result it gives is returned as the
     * final answer.
     */
    var onKeyDown: ((Int, KeyEvent?) -> Boolean?)? = null
    var onKeyUp: ((Int, KeyEvent?) -> Boolean?)? = null
    var desPatchKey: ((KeyEvent?) -> Boolean?)? = null
    /**
     * Holds the pending delayed navigateUp from onNewIntent so that a later intent can cancel it.
     */
    var returnJob: Job? = null

    companion object {
        // Launcher apps, whose icon HomeFragment shows when a background video is missing, and
        // parts of package names whose icon must not be used (none listed).
        val installedAppsInfo: List<ResolveInfo>
            get() = TViiiiApplication.INSTANCE().packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        val regularInstalledPackages = listOf<String>()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Cancelling first leaves at most one navigateUp pending. Two intents 100 ms apart give
        // one navigateUp, 200 ms after the second. If viewModel is null, nothing is scheduled.
        returnJob?.cancel()
        returnJob = viewModel?.viewModelScope?.launch(Dispatchers.Main) {
            delay(200)
            findNavController(R.id.nav_host_fragment).navigateUp()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_1)

        viewModel = provideViewModel()
        var controller = findNavController(R.id.nav_host_fragment)
        // Each config emission, not just the first, navigates to homeFragment again.
        viewModel!!.config.observe(this, Observer {
            Log.e("MAIN ACTIVITY", "cofig ${it.getStyles()} ${it.getTiles()}")
            controller.navigate(R.id.homeFragment)
        })
    }

    // A callback result of null falls through to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (onKeyDown != null) onKeyDown!!.invoke(keyCode, event)?.let { return it }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (onKeyUp != null) onKeyUp!!.invoke(keyCode, event)?.let { return it }
        return super.onKeyUp(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A non-null result here skips super.dispatchKeyEvent, so neither onKeyDown nor onKeyUp
        // runs for that event.
        if (desPatchKey != null) desPatchKey!!.invoke(event)?.let { return it }
        return super.dispatchKeyEvent(event)
    }

    // Creates the view model named by the generic superclass argument through Koin.
    private fun provideViewModel(): MainViewModel {
        // For MainActivity the generic superclass is BaseActivity<MainViewModel>, so type argument
        // 0 is MainViewModel.
        val viewModelType = (javaClass.genericSuperclass
            ?: throw IllegalStateException("No viewModel type provided")) as ParameterizedType
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return KoinJavaComponent.getKoin().get(modelClass.kotlin, null, null)
            }
        }
        return ViewModelProvider(viewModelStore, factory).get(viewModelType.actualTypeArguments[0] as Class<MainViewModel>)
    }
}
