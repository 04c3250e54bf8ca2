/*
 * Pages radio stations of one tile for the Paging library, keyed by station id. loadInitial takes
 * only the first emission of the DAO flow, and each later page is fetched after the id held in
 * last. Because every load moves that cursor, pages must be requested in order. loadBefore always
 * returns nothing.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import android.util.Log

import androidx.paging.ItemKeyedDataSource

import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.fmentity.RadioStationEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import org.koin.core.Koin
import org.koin.core.KoinComponent

class FmDataSource(val tileId: Int,val dao: TvDao, val filter: String? = null) : ItemKeyedDataSource<Long, RadioStationEntity>(),
    KoinComponent {
    /**
     * Cursors: last is the id of the newest station delivered and first is the oldest one fetched
     * by requestbefore. Both start at 0, and an empty page leaves them unchanged.
     */
    var first = 0L
    var last = 0L

    override fun loadInitial(
        params: LoadInitialParams<Long>,
        callback: LoadInitialCallback<RadioStationEntity>,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
          dao.getRadioDataFlow(tileId,params.requestedLoadSize,0).collect {
              Log.e("DMIDMIDM", "okokdodffdfd 1")
              last = it.lastOrNull()?.id ?: last
              callback.onResult(it)
              // Only the first emission is needed for the initial page
              this@launch.cancel()
          }
        }
    }

    override fun loadAfter(params: LoadParams<Long>, callback: LoadCallback<RadioStationEntity>) {
        // Continues from last rather than from params.key, so it relies on loadInitial or an
        // earlier loadAfter having set that cursor.
        request(params.requestedLoadSize, callback)
    }

    override fun getKey(item: RadioStationEntity): Long {
        return item.id
    }


    override fun loadBefore(params: LoadParams<Long>, callback: LoadCallback<RadioStationEntity>) {
        // The initial page starts at the first station, so there is no page before it.
        callback.onResult(emptyList())
    }

    fun request(size: Int, callback: LoadCallback<RadioStationEntity>) {
        GlobalScope.launch(Dispatchers.IO) {

            val radioData: List<RadioStationEntity> =
               dao.getRadioData(tileId,size, last)

            // Example: a page ending with id 42 moves last to 42, and the next request passes 42
            // to the DAO.
            last = radioData.lastOrNull()?.id ?: last

            callback.onResult(radioData)


        }
    }

    fun requestbefore(size: Int, callback: LoadCallback<RadioStationEntity>) {
        GlobalScope.launch(Dispatchers.IO) {

            val radioData: List<RadioStationEntity> =
                dao.getRadioDataBefore(tileId, size, first)

            first = radioData.firstOrNull()?.id ?: first

            callback.onResult(radioData)


        }
    }


}
