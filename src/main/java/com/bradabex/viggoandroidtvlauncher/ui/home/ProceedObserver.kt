/*
 * On each emission, shows the navigation elements and registers a new ConfigObserver on config,
 * tied to the fragment's view lifecycle; nothing is observed if viewModel is null.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer

class ProceedObserver(val fragment: HomeFragment) : Observer<Unit> {

    override fun onChanged(unit: Unit?)
    {
        Log.i("ServiceEnableCheck", "onProceed")
        fragment.setNavElementsVisibility(View.VISIBLE)

        //        Load configuration
        fragment.viewModel?.config?.observe(fragment.viewLifecycleOwner, ConfigObserver(this))

    }
}
