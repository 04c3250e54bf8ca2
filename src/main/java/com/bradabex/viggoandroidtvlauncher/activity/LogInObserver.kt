/*
 * Whenever the login flag changes, whatever its value, installs a DRM callback on the player view.
 * The callback passes a non-null factory to the view model's getDrm and yields null when the
 * factory or view model is missing.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.lifecycle.Observer
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer

class LogInObserver(private val activity: BradabexM3UActivity2) : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        activity.findViewById<ViewPlayer>(R.id.player_view).getDrm = {
            it?.let { factory -> activity.viewModel?.getDrm(factory) }
        }
    }
}
