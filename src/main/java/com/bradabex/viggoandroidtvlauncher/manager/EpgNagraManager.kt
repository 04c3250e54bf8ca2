/*
 * Loads the bundled services.json asset on a background thread whenever an instance is created,
 * and then publishes the parsed NagraEpg to observers of nagraChannalList.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.model.nagra_epg.NagraEpg
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.InputStream

class EpgNagraManager(val context: Context) {


    val nagraChannalList = MutableLiveData<NagraEpg>()

    init {
        Log.d("NAgra", "manager init )}")
        doAsync {
            val gson = Gson()
            val inputStream: InputStream = context.assets.open("services.json")

            // use closes the reader once Gson has parsed the whole stream into one NagraEpg
            // object.
            val nagraEpg = inputStream.bufferedReader().use { gson.fromJson(it, NagraEpg::class.java) }

            uiThread {
                nagraChannalList.postValue( nagraEpg)
            }
        }
    }



}
