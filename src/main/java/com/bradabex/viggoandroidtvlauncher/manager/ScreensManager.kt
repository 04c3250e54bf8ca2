/*
 * Builds and holds the launcher's screens as tile lists keyed by screen number, plus a LiveData
 * history of visited screens stored as pairs of screen number and tile index. initScreens fills
 * screens from a Config and resets the history. Callers then push entries with addScreenToHistory
 * and drop them with removeTopScreenfromHistory. Because this is an object, its state is shared by
 * every caller.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex

object ScreensManager {

    fun addScreenToHistory(screenIndex: Int, currentTileIndex: Int?){
        Log.d("ScreensManager", " addScreenToHistory($screenIndex, $currentTileIndex ) screenHistory.value = ${screenHistory.value}")
        val screenStack = screenHistory.value ?: MapStack()
        // Nothing is pushed when the entry that pop returns from the current stack has the same
        // screen number, so a screen is not stacked twice in a row.
        screenHistory.value?.pop()?.let {
            if(it.first ==  screenIndex){
                return
            }
        }
        @Suppress("UNCHECKED_CAST") (screenStack as MapStack<Int, Int?>).push(screenIndex, currentTileIndex)

        // postValue takes effect later on the main thread, so reading screenHistory.value right
        // after this call may not show the push yet. removeTopScreenfromHistory sets value
        // directly instead.
        screenHistory.postValue(screenStack)
    }
    fun removeTopScreenfromHistory(){
        Log.d("ScreensManager", " removeTopScreenfromHistory()")
        val screenStack = screenHistory.value ?: MapStack()
        screenStack.removeTop()
        screenHistory.value = screenStack
    }
    var screens: SparseArray<List<Tile>> = SparseArray()
    var screenHistory = MutableLiveData<MapStack<Int, Int?>>()
    fun initScreens(config: Config?, context: Context){
        Log.d("ScreensManager", " initScreens()")
        screenHistory.postValue(MapStack())

        val staticTiles = mutableListOf<Tile>()
        // The first configured tile whose action has providerNumber 1, or null if there is none,
        // is passed on for building the static home tiles.
        val mainTile = config?.tiles?.values?.firstOrNull { it?.action?.additionalParams?.providerNumber == 1}

        Bradabex.addHomeStaticTiles(context, staticTiles, mainTile, config?.isDisplayWeather?: false)

        if (config != null) {

            config.screens?.let {
                for (item in it.entries) {

                    val tiles = mutableListOf<Tile>()

                    // Sorts the config's own locations list in place by ascending scrollIndex, so
                    // locations at 2, 0 and 1 yield tiles in the order 0, 1, 2.
                    item.value?.locations?.sortWith(java.util.Comparator { o1, o2 ->  o1.scrollIndex.compareTo(o2.scrollIndex)})

                    item.value?.locations?.forEach {

                        val screenTile = config.tiles[it.tileId]

                        screenTile?.let {

                            // A tile that starts an external app is kept only when
                            // Bradabex.isPackageExisted returns true for its localized action
                            // parameter. Every other tile is kept as is.
                            if(it.action.actionType == Action.ActionType.START_EXTERNAL_APP){
                                if( Bradabex.isPackageExisted(it.action.actionParam.getLocalizedText(context), context)){
                                    tiles.add(it)
                                }
                            }else{
                                tiles.add(it)
                            }
                        }
                    }
                    if (item.key == 0) {
                        Log.d("ScreensManager", " screen 0")

                        // Screen 0 gets the static home tiles after its configured ones.
                        tiles.addAll(staticTiles)

                    }

                    // A screen left with no tiles is not stored, so screens[key] is null for it,
                    // which the pass below checks.
                    if (tiles.size > 0) screens.put(item.key, tiles)
                }
            }
        }

        // Drop menu tiles that open a screen which has no tiles.
        var deleteMenues = mutableListOf<Tile>()
        for (i in 0..screens.size() - 1) {

            val tiles = screens.valueAt(i)
            ;
            for (j in 0..tiles.size - 1) {

                if (tiles[j]?.action?.actionType == Action.ActionType.DISPLAY_SCREEN ){
                    // The localized action parameter is read as a screen number. For example, with
                    // "3" and no key 3 in screens, the tile is dropped. Text that is not a whole
                    // number makes toInt throw.
                    if(tiles[j]?.action?.actionParam?.getLocalizedText(context)?.let { screens[it.toInt()] } == null){
                        tiles[j]?.let { deleteMenues.add(it) }
                    }
                }
            }
            (tiles as MutableList<Tile>).removeAll(deleteMenues)
            deleteMenues.clear()
        }
    }
}
