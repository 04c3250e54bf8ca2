/*
 * Supplies radio stations from the HotOpenTV SDK to the launcher's TV screens and keeps them in
 * the local radio station table through TvDao. init must run first: it restores or creates the
 * hotOpenTVLogin session, and getChannelList needs that session's home ID and mPid, so without it
 * download fetches nothing. download waits for any clear that init started in the background,
 * empties the station table and asks the SDK for its services, saving only stations whose location
 * is an HTTP address. The paging data sources and setCurrentChannel read and write that same
 * table, and getStreamUrl plays the stored location directly.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.paging.DataSource
import com.example.hotopentv.HotOpenTV
import com.example.hotopentv.interfaces.OpenTVCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.fmentity.RadioStationEntity
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelList
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.HotOpenTVLogin
import com.bradabex.viggoandroidtvlauncher.model.tv.EpgColor
import com.bradabex.viggoandroidtvlauncher.model.tv.PlayerStyle
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.File
import java.io.FileReader
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * HotOpenTV and Context come from the constructor, while TvDao and the API interface are injected
 * lazily through Koin on first use.
 */
class HotFmProvider(private val hotOpenTV: HotOpenTV, private val context: Context) :
    TVProvider, KoinComponent {
    /**
     * Session from the latest successful login or silent login, or from the saved file. It stays
     * null until one of these succeeds, and getChannelList does nothing while it is null.
     */
    var hotOpenTVLogin: HotOpenTVLogin? = null
    private val tvDao: TvDao by inject()
    private val api: BradabexApiInterface by inject()
    /**
     * Set only when init finds a saved file for a different account. download joins it so that a
     * late clear cannot wipe stations fetched afterwards; when it is null, the join is skipped.
     */
    private var clearJob: Job? = null

    /**
     * Logs in again with the credentials read from the authorization file
     */
    private fun silentLogin(tile: Tile, coroutine: CancellableContinuation<Boolean>) {
        // Reuses the home ID, name and mPid parsed from the file. init only calls this after the
        // saved homeID matched the account, so the session is not null here.
        hotOpenTV.silentLogin(
            hotOpenTVLogin?.homeID,
            hotOpenTVLogin?.mpName,
            hotOpenTVLogin?.mPid,
            object : OpenTVCallback {
                // Only the in-memory session is replaced; the file on disk keeps the response from
                // the last full login.
                override fun onSuccess(idCode: String?, data: JSONObject?) {
                    hotOpenTVLogin =
                        StringManager.gson.fromJson(data.toString(), HotOpenTVLogin::class.java)
                    Log.i("HotSdk radio", "authFile used")
                    coroutine.resume(true)
                }

                override fun onFailed(idCode: String?, errorMessage: String?) {
                    // Resuming with false makes init return false; the error is logged only after
                    // that.
                    coroutine.resume(false)
                    onFailedErrorMessage(idCode, errorMessage)
                }
            })
    }

    /**
     * Creates missing parent directories and the file, then replaces its whole content with the
     * data.
     */
    private fun writeFile(file: File, data: String) {
        if (!file.exists()) {
            file.parentFile.mkdirs()
            file.createNewFile()
            Log.i("HotSdk", "authFile created")
        }
        file.writeText(data)

    }

    /**
     * Uses the saved authorization file when it belongs to the current account. Otherwise the stored
     * data is cleared, a new login is made and its response is saved to the file.
     */
    override suspend fun init(tile: Tile, additionalParams: AdditionalParams?): Boolean =
        suspendCancellableCoroutine { coroutine ->
            Log.d("HotSdk", "HotFmProvider: init()")
            // Lives in the app's external files directory, so a later init can read it back
            // instead of doing a full login.
            val file = File(context.getExternalFilesDir(null), "hot_auth.json")
            if (file.exists()) {
                hotOpenTVLogin = try {
                    // use closes the reader. Any read or parse error leaves the session null
                    // instead of failing init.
                    JsonReader(FileReader(file)).use { Gson().fromJson(it, HotOpenTVLogin::class.java) }
                } catch (e: Exception) {
                    null
                }
                // A file that failed to parse gives a null homeID, which never equals the account
                // string. A null additionalParams turns into the text "null" through toString().
                // Either way init takes the full login path.
                if (hotOpenTVLogin?.homeID == additionalParams?.accountNumber.toString()) {
                    silentLogin(tile, coroutine)
                } else {
                    // The file is deleted now; a successful login below writes it again with
                    // the new response.
                    file.delete()
                    // The clears run on the IO dispatcher without being awaited, so the login
                    // below starts before the old channels, EPG and radio stations are gone.
                    // download() waits for them before refetching stations.
                    clearJob = GlobalScope.launch(Dispatchers.IO) {
                        // EPG and channels are cleared only for this tile, but clearRadioStations
                        // takes no tile and empties every station.
                        tvDao.clearEpg(tile.id)
                        tvDao.clearChannels(tile.id)
                        Log.d("KJKJKKKKKK", "HOT FM CLEAR")
                        tvDao.clearRadioStations()
                    }
                    // The client name uses "Demo Room" when the rid contains "bradabex" plus the
                    // Wi-Fi MAC without colons (MAC "AA:BB:CC:DD:EE:FF" gives
                    // "bradabexAABBCCDDEEFF"), otherwise the rid itself. A null rid throws here
                    // because of !!.
                    val mac = if (Preferences.getKeyRid(context)
                            ?.contains("bradabex${Preferences.getKeyWifiMac(context)?.replace(":", "")}")!!
                    )
                        "Demo Room"
                    else {
                        Preferences.getKeyRid(context)
                    }
                    // The client name is bid, mac and sid joined by underscores. For example, bid
                    // "B1", rid "room7" (no bradabex match) and sid "S2" give "B1_room7_S2". A
                    // null bid or sid appears as the text "null".
                    hotOpenTV.login(
                        additionalParams?.accountNumber.toString(),
                        "${Preferences.getKeyBid(context)}_$mac" +
                                "_${Preferences.getKeySid(context)}",
                        object : OpenTVCallback {
                            override fun onSuccess(idCode: String?, data: JSONObject?) {
                                hotOpenTVLogin = StringManager.gson.fromJson(
                                    data.toString(),
                                    HotOpenTVLogin::class.java
                                )
                                // The raw response is saved so the next init can parse it back as
                                // a HotOpenTVLogin and match its homeID.
                                writeFile(file, data.toString())
                                coroutine.resume(true)
                            }

                            override fun onFailed(idCode: String?, errorMessage: String?) {
                                coroutine.resume(false)
                                onFailedErrorMessage(idCode, errorMessage)
                            }
                        })
                }
            } else {
                // With no saved file there is nothing to compare or clear, so this goes straight
                // to the same full login as the mismatch branch.
                val mac = if (Preferences.getKeyRid(context)
                        ?.contains("bradabex${Preferences.getKeyWifiMac(context)?.replace(":", "")}")!!
                )
                    "Demo Room"
                else {
                    Preferences.getKeyRid(context)
                }
                hotOpenTV.login(
                    additionalParams?.accountNumber.toString(),
                    "${Preferences.getKeyBid(context)}_$mac" +
                            "_${Preferences.getKeySid(context)}",
                    object : OpenTVCallback {
                        override fun onSuccess(idCode: String?, data: JSONObject?) {
                            hotOpenTVLogin =
                                StringManager.gson.fromJson(data.toString(), HotOpenTVLogin::class.java)
                            writeFile(file, data.toString())
                            coroutine.resume(true)
                        }

                        override fun onFailed(idCode: String?, errorMessage: String?) {
                            coroutine.resume(false)
                            onFailedErrorMessage(idCode, errorMessage)
                        }
                    })
            }
        }

    /**
     * When a continuation is given, it is resumed with the parsed channels only after they are
     * inserted. download passes null, so it only stores them.
     */
    private fun getChannelList(
        tile: Tile,
        coroutine: CancellableContinuation<List<Channel>>?,
        iconsMultimap: List<RadioStationEntity>
    ) {
        // Without a session, no request is made and the continuation is not resumed.
        hotOpenTVLogin?.also { login ->
            hotOpenTV.getChannelList(
                login.homeID,
                login.mPid,
                object : OpenTVCallback {
                    override fun onSuccess(idCode: String?, data: JSONObject?) {
                        Log.e("HotSdk", "channels from sdk(FM) $data")
                        try {
                            // The station list is the "services" field of the response. A missing
                            // field, a bad shape or any failing first() call ends in the catch
                            // below, which only prints the stack trace, so no station from this
                            // response is saved.
                            val radios =
                                data?.get("services")?.toString()
                            val channelListResponse =
                                StringManager.gson.fromJson(
                                    radios,
                                    ChannelList::class.java
                                )
                            val channels = arrayListOf<Channel>()
                            // Every station shares this one bundled logo resource URI.
                            val iconPath = Uri.parse("android.resource://com.bradabex.viggoandroidtvlauncher/drawable/hot_logo_white")
                            channelListResponse.forEach { item1 ->
                                val _id = item1.technical.networkLocation.replace("rolling_buffer/", "")
                                val name = item1.technical.title
                                Log.i("HotOpenTV", "channelId = $_id")
                                if (_id.contains("http")) {
                                    channels.add(
                                        Channel(
                                            0,
                                            item1.technical.networkLocation.replace(
                                                "rolling_buffer/",
                                                ""
                                            ),
                                            item1.editorial.id,
                                            name,
                                            iconPath.toString(),
                                            _id,
                                            item1.editorial.platformID.first().clientID.first().topic.first().lang.first().title
                                        )
                                    )
                                }
                            }
                            // The insert runs in a new coroutine because the SDK callback is not a
                            // coroutine. download has already returned by then, so it never waits
                            // for this write.
                            GlobalScope.launch {
                                // Each station is stored with its stripped location as stationId
                                // and this tile's id, which is how getChannelsDataSource and
                                // getEpgDataSource find it again.
                                tvDao.insertRadioStations(channels.map {
                                    RadioStationEntity(
                                        System.currentTimeMillis(),
                                        System.currentTimeMillis(),
                                        it.dbId,
                                        it.id,
                                        tile.id,
                                        it.name,
                                        "2",
                                        it.category,
                                        it.icon,
                                        ""
                                    )
                                })
                                coroutine?.resume(channels)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A failed request only logs; the continuation, if any, stays suspended.
                    override fun onFailed(idCode: String?, errorMessage: String?) {
                        onFailedErrorMessage(idCode, errorMessage)
                    }

                }
            )
        }
    }

    override suspend fun download(tile: Tile) {
        // Waits for init's background clear, if one was started, before touching the table.
        clearJob?.join()
        // Clears again even when init used the silent login and started no clear, so every
        // download replaces the whole station list.
        tvDao.clearRadioStations()
        Log.d("KJKJKKKKKK", "HOT FM CLEAR")
        //load and save radio stations to db
        getChannelList(tile, null, emptyList())
    }

    /**
     * For SDK stations, id holds the stripped HTTP location, so it is played as the stream URL
     * without another lookup.
     */
    override suspend fun getStreamUrl(channel: Channel): String {
        return channel.id
    }

    /**
     * Radio stations have no categories here; the flow emits one empty list and completes.
     */
    override suspend fun getCategories(tileId: Int): Flow<List<String>> = flow { emit(emptyList()) }

    /**
     * DRM callbacks come from the SDK and are built on the player's HTTP data source factory.
     */
    override fun getDrm(dataSourceFactory: HttpDataSource.Factory): MediaDrmCallback =
        hotOpenTV.getExoPlayerHttpMediaDrmCallback(dataSourceFactory)

    /**
     * Maps each stored station to a Channel with its database id and stationId as id. The current
     * flag is always false here, unlike getEpgDataSource, which copies it from the entity.
     */
    override fun getChannelsDataSource(tileId: Int): DataSource.Factory<Int, Channel> {
        return tvDao.getRadioStationsDataSource(tileId)
            .map {
                Channel(
                    it.id,
                    it.stationId,
                    "",
                    it.name,
                    it.iconUrl,
                    null,
                    it.category,
                    false
                )
            }
    }

    /**
     * Shuts down the SDK before the interface's own release runs.
     */
    override fun release() {
        hotOpenTV.shutDown()
        super.release()
    }

    /**
     * Hot-branded drawables and colours for the channel list, the player header and footer
     * gradients and the EPG button.
     */
    override fun getStyle() = TvStyle(
        background = R.drawable.hot_tv_background,
        channelBackground = R.drawable.bg_item_channel_hot,
        selectedChannelBackground = R.drawable.bg_channel_selected_hot,
        focusedChannelBackground = R.drawable.bg_channel_focused_hot,
        playerStyle = PlayerStyle(
            headerStyle = R.drawable.player_gradient_top_hot,
            footerStyle = R.drawable.player_gradient_bottom_hot
        ),
        epgBtnBackground = R.drawable.bg_epg_button_hot,
        epgColor = EpgColor(
            default = R.color.channel_default_hot,
            selected = R.color.channel_focused_hot
        )
    )

    /**
     * Writes the played station back with fresh timestamps and the playlist's tile id. A null
     * stream is stored as an empty string.
     */
    override suspend fun setCurrentChannel(channel: Channel, playlist: Tile) {
        tvDao.updateCurrentRadioStation(
            RadioStationEntity(
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                channel.dbId,
                channel.id,
                playlist.id,
                channel.name,
                "1",
                channel.category,
                channel.icon,
                channel.stream ?: "",
                false
            ), playlist.id
        )
    }

    override fun getEpgDataSource(
        tileId: Int,
        category: String?
    ): DataSource<Long, Pair<Channel, List<EpgItem>>> {
        // Stations come from FmDataSource, filtered by tile and category. Each one is paired with
        // an empty EPG list and keeps its isCurrent flag, so the current station can be shown.
        return FmDataSource(tileId, tvDao, category).map {
            Pair(
                Channel(
                    it.id,
                    it.stationId,
                    "",
                    it.name,
                    it.iconUrl,
                    null,
                    it.category,
                    it.isCurrent
                ), listOf()
            )
        }
    }

    /**
     * Logs every failure with its id code and message. The function returns nothing, so the
     * callers' resume(false) is the only failure signal init passes on.
     */
    private fun onFailedErrorMessage(idCode: String?, errorMessage: String?) {
        Log.e("HotSdk", "failed $idCode $errorMessage")
        when {
            // Matches are substring checks on known SDK texts, and a null message matches no
            // branch because of == true.
            errorMessage?.contains("The account has exceeded the number of connected clients. Please, review your profile data") == true ->
                return
            errorMessage?.contains("One or more credentials are not identified by the system. Please, check them and try again") == true ->
                return
            errorMessage?.contains("Please, return to login") == true ->
                return
            errorMessage?.contains("Something went wrong. Please, try again later") == true -> {
                "Something went wrong. Please press Home button and try again (error number: $idCode)"
            }
        }
    }
}
