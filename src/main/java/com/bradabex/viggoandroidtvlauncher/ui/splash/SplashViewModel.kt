/*
 * Abstract view model whose subclasses must supply a suspending getScreens.
 */
package com.bradabex.viggoandroidtvlauncher.ui.splash

import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

abstract class SplashViewModel : BaseViewModel() {
    suspend abstract fun getScreens()
}
