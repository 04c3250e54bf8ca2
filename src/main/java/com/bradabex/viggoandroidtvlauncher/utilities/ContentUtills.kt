/*
 * Reserves a free screen ID by counting down from Int.MAX_VALUE past taken keys, then stores an
 * empty Screen under the first free one.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Screen

object ContentUtills {
    fun getNextFreeScreenIDinHashMApAndSaveit():Int{
        var newscreenID = Int.MAX_VALUE
        var ht:HashMap<Int,Screen>? = DataManager.config.value?.screens
        // Throws NullPointerException if the config or its screens map is null; with MAX_VALUE and
        // MAX_VALUE - 1 taken, the result is MAX_VALUE - 2.
        while(ht!!.containsKey(newscreenID)){
            newscreenID--
        }
        DataManager.config.value?.screens?.set(newscreenID, Screen())
        return newscreenID
    }
}
