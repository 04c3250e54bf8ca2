/*
 * Shows a loading screen with a spinning indicator and a number progress bar driven by progress
 * broadcasts. The receiver is registered in onResume and unregistered in onStop. In onStop the
 * spinner is also stopped and the activity finishes itself, so once the screen is no longer
 * visible it ends rather than staying in the back stack.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import com.daimajia.numberprogressbar.NumberProgressBar
import com.victor.loading.rotate.RotateLoading
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

class LoadingActivity : BaseActivity<MyViewModel>(){
    internal var filter: IntentFilter = IntentFilter(Settings.INTENT_SMART_MANAGER_PROGRESS_UPDATE);

    /**
     * Each broadcast makes the progress bar visible and sets it to the intent's extra, which
     * defaults to 0 when the extra is missing.
     */
    private val updateProgressReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.VISIBLE
            val value = intent.getIntExtra(Settings.INTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY, 0)
            Log.d(BradabexActivity.TAG, "ProgressReceiver on recive progress" + value);
            findViewById<NumberProgressBar>(R.id.number_progress_bar).progress = value
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        val rotateLoading = findViewById<RotateLoading>(R.id.rotateloading)
        rotateLoading.start()
    }

    override fun onResume() {
        registerReceiver(updateProgressReceiver, filter);
        super.onResume()
    }

    /**
     * Unregistering here pairs with the registration in onResume. Because finish() is called,
     * showing progress again means starting a new instance of this screen.
     */
    override fun onStop() {
        val rotateLoading = findViewById<RotateLoading>(R.id.rotateloading)
        rotateLoading.stop()
        unregisterReceiver(updateProgressReceiver)
        finish()
        super.onStop()
    }

}
