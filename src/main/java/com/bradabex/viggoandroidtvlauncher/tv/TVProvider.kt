/*
 * Declares what a TV tile backend supplies: a login-style init, a download that fills storage,
 * paged channel and EPG sources, category names, stream URLs, DRM and styling. HotTvProvider needs
 * init to succeed before download or getStreamUrl do SDK work. release defaults to doing nothing.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import androidx.paging.DataSource

import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile

import java.io.IOException
import java.text.ParseException

import kotlin.Pair

import kotlinx.coroutines.flow.Flow

interface TVProvider {
    suspend fun init(tile: Tile, adParams: AdditionalParams?): Boolean
    suspend fun getCategories(tile: Int): Flow<List<String>>
    fun getChannelsDataSource(tile: Int): DataSource.Factory<Int, Channel>
    fun getEpgDataSource(tile: Int, category: String?): DataSource<Long, Pair<Channel, List<EpgItem>>>
    suspend fun getStreamUrl(channel: Channel): String
    suspend fun setCurrentChannel(channel: Channel, tile: Tile)

    /**
     * The annotation exposes IOException and ParseException to Java callers of download.
     */
    @Throws(IOException::class, ParseException::class)
    suspend fun download(tile: Tile)
    fun getDrm(dataSourceFactory: HttpDataSource.Factory): MediaDrmCallback?
    fun release() = Unit

    fun getStyle(): TvStyle
}
