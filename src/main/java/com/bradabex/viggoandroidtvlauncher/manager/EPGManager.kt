/*
 * Downloads programme guide pages for each given channel from the API, gathers them into an
 * EpgCache keyed by channel, then publishes that cache through epg and saves it as JSON on
 * external storage. Construction deletes the previous JSON file and starts load at once, so each
 * instance begins from an empty cache. load merges one Single per channel from downloadEPG; each
 * comes from downloadDay, which calls the blocking downloadPage page by page. Because those
 * Singles have no scheduler of their own, merge runs them one after another on the single io
 * thread, and results arrive on the main thread.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.model.epg.Result
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EPGManager(val context: Context, val channelsIdList: List<String>) {
    /**
     * Disposed at the end of load's completion, after which any subscription added to it is
     * disposed straight away, so load works once per instance.
     */
    private var disposable = CompositeDisposable()

    val epg = MutableLiveData<EpgCache>()

    private val epgPath = "/int_bradabex/xmls/epg.json"
    val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())


    init {
        val file = File(Preferences.getKeyExtBaseDir(context) + epgPath)
        Log.d("EPGManager", "epg path ${Preferences.getKeyExtBaseDir(context) + epgPath}")
        Log.d("EPGManager", "Cache will remove}")

        file.delete()
        Log.d("EPGManager", "Cache exist =" + file.exists())
        load(file)

    }

    fun clean() {
        val file = File(Preferences.getKeyExtBaseDir(context) + epgPath)
        if (file.exists()) {
            file.delete()
        }
    }

    fun load(file: File) {
        val epgCache = EpgCache()
        disposable.addAll(Single
            .merge(
                downloadEPG(channelsIdList)
            )
            .onErrorReturnItem(
                EpgList(null, null, null, null)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { epgCache1 ->
                    if (epgCache1?.results?.size ?: 0 > 0) {
                        // Keyed by the first result's channel, so a channel whose list is empty or
                        // null never gets an entry.
                        epgCache1?.results?.get(0)?.channel?.let {
                            Log.d("EPGManager", "load put = $it")
                            epgCache.allEPG?.put(
                                it,
                                epgCache1
                            )
                            Log.d("EPGManager", "load allEPG = ${epgCache.allEPG}")

                        }
                    }
                    Log.d("EPGManager", "load epgCache = $epgCache1")
                },
                { e ->
                    Log.e("EPGManager", "error= $e")
                    e.printStackTrace()
                },
                {
                    Log.d(
                        "EPGManager",
                        "complite epgCache = $epgCache epgCache.allEPG.isNullOrEmpty() = ${epgCache.allEPG.isNullOrEmpty()}"
                    )
                    if (!epgCache.allEPG.isNullOrEmpty()) {
                        try {
                            // Posting comes after createNewFile, so if creating the file throws,
                            // epg is not updated either.
                            file.createNewFile()
                            epg.postValue(epgCache)
                            val write = Gson().toJson(epgCache)
                            file.writeText(write)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    dispose()
                }
            )
        )
    }

    private fun downloadDay(channelId: String): Single<EpgList> {
        return Single.create(SingleOnSubscribe<EpgList> { emitter ->
            val result = mutableListOf<Result>()
            val pageResult = downloadPage(channelId, 1)
            Log.d("EpgManager", "downloadDay 1, result $pageResult")
            // Page 1 is fetched as a probe; if it is empty the channel yields an empty list
            // without entering the loop.
            if (pageResult?.results == null || pageResult.results.isEmpty()) {
                emitter.onSuccess(EpgList(null, null, null, result))
                return@SingleOnSubscribe


            }

            // A null or unparsable last stop time throws here; Single.create turns that into an
            // error, which downloadEPG replaces with an empty list.
            val tepicalDate = dataFormat.parse(pageResult.results?.last()?.stop!!)!!.time.compareTo(Date().time)

            // Takes pages 1 to 7, page 1 included again, stopping at the first empty page but
            // still emitting the results gathered so far.
            for (i in 1..7) {

                val pageResult = downloadPage(channelId, i)
                Log.d("EpgManager", "downloadDay $i, result $pageResult")
                if (pageResult?.results == null || pageResult.results.isEmpty()) {
                    emitter.onSuccess(EpgList(null, null, null, result))
                    return@SingleOnSubscribe
                }

                result.addAll(pageResult?.results!!)

            }
            emitter.onSuccess(EpgList(null, null, null, result))
        })
    }

    fun downloadPage(channelId: String, page: Int): EpgList? {
        val client = BradabexApiClient.getClient(NetUtils.RequestTipe.SIMPLE, NetUtils.ConverterTipe.GSON)
        val call = client?.getEpgByChannelId(Preferences.getKeyWifiMac(context), channelId, page.toString())
        // Runs synchronously on the calling thread; a missing client or a response without a body
        // gives null, while a network failure throws from execute.
        val response = call?.execute()
        return response?.body()
    }

    fun downloadEPG(listOfId: List<String>): List<Single<EpgList>> {
        Log.d("EPGManager", "listOfId $listOfId")
        val observableArrayList = mutableListOf<Single<EpgList>>()
        listOfId.forEach {
            it?.let {
                // Each channel's error becomes a list with null results, which load treats as size
                // 0 and skips.
                val item = downloadDay(it).onErrorReturnItem(EpgList(null, null, null, null))
                observableArrayList.add(item)
            }
        }
        return observableArrayList
    }

    fun dispose() {
        disposable.dispose()
    }
}
