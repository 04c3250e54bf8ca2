/*
 * Pages channels with their EPG data for one tile, optionally filtered, keyed by channel id.
 * loadInitial takes the first emission of a DAO flow starting from key 0, while loadAfter and
 * loadBefore run one-shot DAO queries on the IO dispatcher. The mutable fields first and last hold
 * the boundary ids that later pages query from, so each load depends on the results before it.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import android.util.Log
import androidx.paging.ItemKeyedDataSource
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelWithEpg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent

class TvDataSource(private val tileId: Int, private val dao: TvDao, val filter: String? = null) :
    ItemKeyedDataSource<Long, ChannelWithEpg>(), KoinComponent {
    /**
     * Cursor passed to getEpgDataBefore; last is the cursor passed to getEpgData.
     */
    var first: Long = 0L
    var last: Long = 0L
    override fun getKey(item: ChannelWithEpg) = item.channel.id

    override fun loadInitial(
        params: LoadInitialParams<Long>,
        callback: LoadInitialCallback<ChannelWithEpg>
    ) {

        Log.e("DMIDMIDM", "okokdodffdfd 1")
        GlobalScope.launch(Dispatchers.IO) {
            dao.getEpgDataFlow(tileId, filter, params.requestedLoadSize, 0L).collect { data ->
                Log.e("DMIDMIDM", "okokdodffdfd 1 ")
                // An empty emission leaves last unchanged, so the next loadAfter reuses the old
                // cursor.
                val epg = data.lastOrNull()
                last = epg?.channel?.id ?: last
                callback.onResult(data)
                // Only the first emission is used; stop collecting afterwards.
                this.cancel()

            }
        }

    }

    override fun loadAfter(
        params: LoadParams<Long>,
        callback: LoadCallback<ChannelWithEpg>
    ) {
        request(params.requestedLoadSize, callback)
    }

    override fun loadBefore(
        params: LoadParams<Long>,
        callback: LoadCallback<ChannelWithEpg>
    ) {
        requestbefore(params.requestedLoadSize, callback)
    }


    fun request(
        size: Int,
        callback: LoadCallback<ChannelWithEpg>,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // The query starts from the stored last id, not from params.key.
            val data = dao.getEpgData(tileId, filter, size, last)
            val epg = data.lastOrNull()
            // If a page ends with channel id 42, the next loadAfter queries from 42.
            last = epg?.channel?.id ?: last
            callback.onResult(data)
        }
    }

    fun requestbefore(
        size: Int,
        callback: LoadCallback<ChannelWithEpg>,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val data = dao.getEpgDataBefore(tileId, filter, size, first)
            // firstOrNull is used because the earliest id of this page bounds the next backward
            // load.
            val epg = data.firstOrNull()
            first = epg?.channel?.id ?: first
            callback.onResult(data)

        }
    }

}
