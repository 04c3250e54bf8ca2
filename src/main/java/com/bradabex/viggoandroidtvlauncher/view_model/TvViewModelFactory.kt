/*
 * Lets ViewModelProvider build a TvActivityViewModelImpl with the tile, additional params and
 * provider name passed into its constructor.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile

class TvViewModelFactory(
    private val tile: Tile?,
    private val adParams: AdditionalParams?,
    private val providerName: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the unchecked cast holds only when the requested type is
        // TvActivityViewModelImpl or one of its supertypes.
        return TvActivityViewModelImpl(tile, providerName, adParams) as T
    }

}
