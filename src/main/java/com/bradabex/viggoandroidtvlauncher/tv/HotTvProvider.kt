/*
 * Connects a tile to the hotOpenTV SDK. It logs in with an account number and a name built from
 * stored preferences, and caches the login response in a JSON file. It then fills the tvDao tables
 * with channels, categories and EPG, and resolves stream URLs and DRM. The SDK's callback APIs are
 * turned into suspend calls with suspendCancellableCoroutine. hotOpenTVLogin, set by login, is
 * shared state: download, updateEpg and getStreamUrl do no SDK work until it is set, so init has
 * to succeed first. download waits for any table clearing started by login, then fills the tables
 * in a background coroutine that ends with updateEpg.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.paging.DataSource
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.tventity.CategoryEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.EpgEntity
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelList
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.HotOpenTVLogin
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.epg.EpgHot
import com.bradabex.viggoandroidtvlauncher.model.tv.EpgColor
import com.bradabex.viggoandroidtvlauncher.model.tv.PlayerStyle
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.parse.M3UToolSet
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.example.hotopentv.HotOpenTV
import com.example.hotopentv.interfaces.OpenTVCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileReader
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Suspends until getProgramList answers for all channels, passing channels.size * 70 (3 channels
 * give 210). Success is parsed into EpgHot with the shared Gson, and failure resumes with null
 * instead of throwing.
 */
suspend fun HotOpenTV.requestEpg(homeId: String, pid: String, channels: ArrayList<String>): EpgHot?{
    return suspendCancellableCoroutine {


        getProgramList(homeId, pid, "he_IL", channels ,( channels.size * 70), object:
            OpenTVCallback {
            override fun onSuccess(key: String?, data: JSONObject?) {
                val result: EpgHot? = StringManager.gson.fromJson(data.toString(), EpgHot::class.java)



                it.resume(result)
            }

            override fun onFailed(s: String?, data: String?) {

                it.resume(null)

            }

        })
    }
}
/**
 * Suspends until getChannelList answers and parses only its services field into ChannelList.
 * Failure gives null, and a null p1 makes services null, which Gson turns into a null result.
 */
suspend fun HotOpenTV.requestChannels(homeId: String, pid: String): ChannelList?{
    return suspendCancellableCoroutine {


        getChannelList(homeId, pid, object: OpenTVCallback {
            override fun onSuccess(p0: String?, p1: JSONObject?) {
                Log.e("HotSdk","channels from sdk " +p1)
                val services = p1?.get("services")?.toString()
                val model = StringManager.gson.fromJson(services, ChannelList::class.java)
                it.resume(model)

            }

            override fun onFailed(p0: String?, p1: String?) {
                it.resume(null)
            }

        })
    }
}

class HotTvProvider(
    private val hotOpenTV: HotOpenTV,
    private val context: Context
) : TVProvider, KoinComponent {

    /**
     * Last login response, written by login and read by every SDK call that needs homeID and mPid.
     * Null means no login yet or an unreadable cache file.
     */
    internal var hotOpenTVLogin: HotOpenTVLogin? = null
    internal val tvDao: TvDao by inject()
    private val api: BradabexApiInterface by inject()
    /**
     * Null until login sees an account change. It is kept so that a later download can join it.
     */
    private var clearJob: Job? = null


    /**
     * True only when login resolves to a response. Every failure path resumes with null and also
     * shows a toast.
     */
    override suspend fun init(tile: Tile,adParams: AdditionalParams?): Boolean {
        Log.e("HotSdk","init")
        val res = login(tile,adParams = adParams)
        return res != null
    }


    /**
     * Takes one of three paths. A cached file whose homeID matches leads to silentLogin with the
     * cached homeID, mpName and mPid. A cached file for another account leads to deleting the
     * cache, clearing the tables and doing a full login. No file leads to a full login. Each full
     * login writes the raw response back to the file. The account number comes from the tile's
     * additionalParams first, then from adParams.
     */
    suspend fun login(tile: Tile, hotOpenTV: HotOpenTV = this.hotOpenTV, adParams: AdditionalParams? = tile.action.additionalParams): HotOpenTVLogin? =
        suspendCancellableCoroutine {
            val file = File(context.getExternalFilesDir(null), HotAuthPath)
                if (file.exists()) {
                    // A malformed file leaves hotOpenTVLogin null, so its homeID is null and the
                    // mismatch branch below runs.
                    hotOpenTVLogin = try {
                        JsonReader(FileReader(file)).use { Gson().fromJson(it, HotOpenTVLogin::class.java) }
                    } catch (e: Exception) {
                        null
                    }
                    Log.d(
                        "KJKJKKKKKK",
                        "лолалп $hotOpenTVLogin "
                    )
                    // Both sides are compared as text. When neither source has an account number,
                    // the right side is the string "null".
                    if (hotOpenTVLogin?.homeID != (tile.action.additionalParams?.accountNumber ?: adParams?.accountNumber)
                            .toString()
                    ) {
                        // The file is deleted now; a successful login below writes it again with
                        // the new response.
                        file.delete()
                        // The clearing is not awaited, so the login below starts before the tables
                        // are emptied. download() waits for it before reading the old channels.
                        clearJob = GlobalScope.launch(Dispatchers.IO) {
                            // EPG and channels are cleared for this tile only, while
                            // clearRadioStations takes no tile id.
                            tvDao.clearEpg(tile.id)
                            tvDao.clearChannels(tile.id)
                            Log.d("HotTvWorker", "HOT CLEAR")
                            tvDao.clearRadioStations()
                        }

                        val keyRid = Preferences.getKeyRid(context)
                        // keyRid must be set or this throws. With MAC "AA:BB:CC:DD:EE:FF", a rid
                        // containing "bradabexAABBCCDDEEFF" becomes "Demo Room". Any other rid is
                        // used as is.
                        val regId = keyRid!!.contains("bradabex" + Preferences.getKeyWifiMac(context)?.replace(":", "")).let { isPattern ->
                            if (!isPattern) {
                                Preferences.getKeyRid(context)
                            } else {
                                "Demo Room"
                            }
                        }
                        // Example: bid "B1", regId "Demo Room" and sid "S7" give "B1_Demo
                        // Room_S7".
                        val um = "${Preferences.getKeyBid(context)}_${regId}_${Preferences.getKeySid(context)}"
                        // With no account number, visitorNum.toString() sends the text "null" to
                        // the SDK.
                        val visitorNum = tile.action.additionalParams?.accountNumber ?: adParams?.accountNumber
                        Log.e("HotSdk"," acc numb $visitorNum  $adParams?")
                        hotOpenTV.login(
                            visitorNum.toString(),
                            um,
                            object : OpenTVCallback {
                                override fun onSuccess(code: String?, response: JSONObject?) {
                                    hotOpenTVLogin =
                                        StringManager.gson.fromJson(
                                            response.toString(),
                                            HotOpenTVLogin::class.java
                                        )
                                    // The file was deleted above, so it is recreated together with
                                    // its parent directories before writing.
                                    if (!file.exists()) {
                                        file.parentFile!!.mkdirs()
                                        file.createNewFile()
                                        Log.i("HotTvWorker", "authFile created")
                                    }
                                    // The raw JSON is stored so the next login can parse it and
                                    // compare homeID.
                                    file.writeText(response.toString())
                                    it.resume(hotOpenTVLogin)
                                }

                                override fun onFailed(code: String?, message: String?) {
                                    Log.e("HotTvWorker", "login $message")
                                    try {
                                        // isActive is false once the continuation is cancelled or
                                        // completed, so a late failure does not resume it twice.
                                        // The toast is shown either way.
                                        if (it.isActive) {
                                            Log.d("HotTvWorker", "it.resume(null)")
                                            it.resume(null)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    onFailedErrorMessage(code, message)
                                }
                            }
                        )

                    } else {
                    // Refreshes the session from cached values. The new response replaces
                    // hotOpenTVLogin but is not written to the file, so the file keeps the last
                    // full login's response.
                    hotOpenTV.silentLogin(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mpName, hotOpenTVLogin?.mPid,
                        object : OpenTVCallback {
                            override fun onSuccess(code: String?, response: JSONObject?) {
                                hotOpenTVLogin = StringManager.gson.fromJson(
                                    response.toString(),
                                    HotOpenTVLogin::class.java
                                )
                                Log.i("HotTvWorker", "authFile used")
                                it.resume(hotOpenTVLogin)

                            }

                            override fun onFailed(code: String?, message: String?) {
                                Log.e("HotTvWorker", "silentLogin $message");

                                try {
                                    if (it.isActive) {
                                        Log.d("HotTvWorker", "it.resume(null)")
                                        it.resume(null)
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                onFailedErrorMessage(code, message)
                            }
                        }
                    )
                    }

                } else {
                    // No cached file: the regId and um rule is the same as in the mismatch branch,
                    // but nothing is cleared before the full login.
                    val keyRid = Preferences.getKeyRid(context)
                    val regId = keyRid!!.contains("bradabex" + Preferences.getKeyWifiMac(context)?.replace(":", "")).let { isPattern ->
                        if (!isPattern) {
                            Preferences.getKeyRid(context)
                        } else {
                            "Demo Room"
                        }
                    }

                    val um = "${Preferences.getKeyBid(context)}_${regId}_${Preferences.getKeySid(context)}"
                    val visitorNum = tile.action.additionalParams?.accountNumber ?: adParams?.accountNumber
                    Log.e("HotSdk", " acc 2 numb $visitorNum")
                    hotOpenTV.login(visitorNum.toString(), um,
                        object : OpenTVCallback {
                            override fun onSuccess(code: String?, response: JSONObject?) {
                                hotOpenTVLogin = StringManager.gson.fromJson(
                                    response.toString(),
                                    HotOpenTVLogin::class.java
                                )
                                if (!file.exists()) {
                                    file.parentFile!!.mkdirs()
                                    file.createNewFile()
                                    Log.i("HotSdk", "authFile created")
                                }
                                file.writeText(response.toString())
                                it.resume(hotOpenTVLogin)

                            }

                            override fun onFailed(code: String?, message: String?) {
                                Log.e("HotTvWorker", "login $message")
                                try {
                                    if (it.isActive) {
                                        Log.d("HotTvWorker", "it.resume(null)")
                                        it.resume(null)
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                onFailedErrorMessage(code, message)
                            }
                        }
                    )

                }


        }

    /**
     * Refreshes EPG one channel at a time. Channels with fresh stored EPG are skipped; the others
     * lose their EPG and get a new request for their epgId. The requests are fire-and-forget, so
     * the method returns before any programme is stored, and a failed request leaves that channel
     * without EPG until the next call.
     */
    suspend fun updateEpg(tile: Tile) {
        val channels = tvDao.getChannels(tile.id)
        val newChannelList: MutableList<ChannelEntity> = mutableListOf()
        channels.forEach {
            val epg = tvDao.getEpg(it.epgId, tile.id)
            Log.e("KLDKDLDLDD", "${System.currentTimeMillis()} - ${epg.firstOrNull()?.createdAt}")
            // Only the first stored entry's createdAt is checked. Example: an entry stored 5 hours
            // ago is kept, while one stored 7 hours ago is refetched.
            if (epg.isNotEmpty()) {
                // EPG stored less than six hours ago is kept
                if ((System.currentTimeMillis() - (epg.firstOrNull()?.createdAt ?: 0L)) <= 6 * 60 * 60 * 1000) {
                    return@forEach
                }
            }
            // The old EPG is deleted before the request, even when hotOpenTVLogin is null and no
            // request follows.
            tvDao.deleteEpg(it.epgId)
            newChannelList.add(it)
            hotOpenTVLogin?.let { h ->
                hotOpenTV.getProgramList(h.homeID, h.mPid, "he_IL",
                    arrayListOf(it.epgId), 50, object :
                        OpenTVCallback {
                        override fun onSuccess(code: String?, response: JSONObject?) {
                            val epgHot = StringManager.gson.fromJson(response.toString(), EpgHot::class.java)
                            // The callback cannot suspend, so inserts move into a new IO
                            // coroutine.
                            GlobalScope.launch(Dispatchers.IO) {
                                epgHot.programmes?.forEach { epgItem ->
                                    Log.e("KJDIJDIJDIJD", "ijdifj $epgItem")
                                    // Both timestamps are set to now, which is what the freshness
                                    // check later reads. Period start and end arrive in seconds
                                    // and are stored in milliseconds, so 1,000 becomes 1,000,000.
                                    tvDao.insertEPG(
                                        EpgEntity(
                                            System.currentTimeMillis(),
                                            System.currentTimeMillis(),
                                            0,
                                            it.epgId,
                                            tile.id,
                                            "",
                                            epgItem.synopsis,
                                            "",
                                            "",
                                            epgItem.period.start * 1000L,
                                            epgItem.period.end * 1000L,
                                            epgItem.title,
                                            "he_IL"
                                        )
                                    )
                                }
                            }
                        }

                        override fun onFailed(code: String?, message: String?) {
                        }
                    })
            }
        }
    }

    /**
     * Without hotOpenTVLogin only the M3U is posted and the categories are reset to a single
     * "All". Otherwise the method returns as soon as getChannelList is requested, and the table
     * work happens later in its callback.
     */
    override suspend fun download(tile: Tile) {
        // join on a null job is skipped, so a login without an account change adds no wait.
        clearJob?.join()
        // The localized action parameter is the address the M3U playlist is downloaded from.
        val source = tile.action.actionParam.getLocalizedText(context)
        val bodyResponse = api.downloadFile(source)
        val data = bodyResponse.string()
        val m3u = M3UToolSet.loadString(data)
        // the OTT tile's M3U names, which HotOpenTvActivity matches against the SDK's channel list
        ChannelManager.m3uListHot.postValue(m3u.items)
        // The current channels are captured before anything changes and passed to clearChannels in
        // the callback.
        val old = tvDao.getChannels(tile.id)
        // Categories are rebuilt: all are removed, "All" is inserted first as selected, and the
        // M3U groups follow after matching.
        tvDao.deleteCategory(tile.id)
        val allEntity = CategoryEntity(
            id = 0,
            category = "All",
            tileId = tile.id,
            selected = true,
            createdAt = System.currentTimeMillis()
        )
        tvDao.insertCategory(allEntity)
        hotOpenTVLogin?.let {
            hotOpenTV.getChannelList(it.homeID, it.mPid, object : OpenTVCallback {
                override fun onSuccess(code: String?, response: JSONObject?) {
                    Log.e("HotSdk", "channels from sdk $response")
                    try {
                        val s = response?.get("services")?.toString()
                        val channels =
                            StringManager.gson.fromJson(s, ChannelList::class.java)
                        val hotList = mutableListOf<Channel>()
                        // Each M3U item is checked against every SDK channel by case-insensitive
                        // substring. For example, M3U name "news" matches titles "News HD" and
                        // "Sport News", giving one Channel per matching pair.
                        m3u.items.forEach { m3uItem ->
                            channels.forEach { hot ->
                                val channelName = m3uItem.channelName
                                if (channelName != null && hot.technical.title.contains(channelName, true)) {
                                    val channel = Channel(
                                        0L,
                                        hot.technical.networkLocation.replace("rolling_buffer/", ""),
                                        hot.editorial.id,
                                        hot.technical.title,
                                        "https://playapplication.hot.net.il/_media/ChannelLogo/${hot.technical.id}_xxxhdpi.png",
                                        null,
                                        m3uItem.groupTitle ?: "",
                                        false,
                                        null
                                    )
                                    hotList.add(channel)
                                }
                            }
                        }
                        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default.
                        // This moves the DAO writes out of the non-suspending callback.
                        GlobalScope.launch {
                            tvDao.clearChannels(old)
                            // Every stored channel gets providerId "1" and an empty streamURL; the
                            // stream is resolved later through getStreamUrl.
                            tvDao.insertChannels(hotList.map { hotItem ->
                                ChannelEntity(
                                    modifiedAt = System.currentTimeMillis(),
                                    createdAt = System.currentTimeMillis(),
                                    id = hotItem.dbId,
                                    channelId = hotItem.id,
                                    epgId = hotItem.epgId,
                                    name = hotItem.name,
                                    iconUrl = hotItem.icon,
                                    category = hotItem.category,
                                    tileId = tile.id,
                                    providerId = "1",
                                    streamURL = "",
                                )
                            })
                            // The keys give each distinct groupTitle once, taken from all M3U
                            // items including unmatched ones. A null title becomes an empty
                            // category name.
                            val categories = m3u.items.groupingBy { it.groupTitle }.eachCount().keys
                            categories.forEach { category ->
                                val entity = CategoryEntity(
                                    id = 0,
                                    category = category ?: "",
                                    tileId = tile.id,
                                    selected = true,
                                    createdAt = System.currentTimeMillis(),
                                )
                                tvDao.insertCategory(entity)
                            }
                            // Runs after the new channels are inserted, because updateEpg reads
                            // them back from tvDao.
                            updateEpg(tile)
                        }
                    } catch (e: Exception) {
                        // Parse failures are only printed, so "All" and the posted M3U list stay
                        // as already set.
                        e.printStackTrace()
                    }
                }

                override fun onFailed(code: String?, message: String?) {
                    onFailedErrorMessage(code, message);
                }
            })
        }
    }

    /**
     * Resolves to the response field of getStreamURL as text. It gives "" when not logged in, when
     * reading the field throws, or on failure, which also shows a toast.
     */
    override suspend fun getStreamUrl(channel: Channel): String = suspendCancellableCoroutine {
        val login = hotOpenTVLogin
        if (login == null) it.resume("")
        login?.let { h ->
            Log.e("HotSdk",
                "request stream homeId = ${h.homeID} mPid = ${h.mPid} channel.id = ${channel.id}"
            )
            hotOpenTV.getStreamURL(h.homeID, h.mPid, channel.id, object : OpenTVCallback {
                override fun onSuccess(code: String?, response: JSONObject?) {
                    try {
                        it.resume(response?.get("response").toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        it.resume("")
                    }
                }

                override fun onFailed(code: String?, message: String?) {
                    onFailedErrorMessage(code, message);
                    // Guarded because the callback may arrive after the caller was cancelled.
                    if (it.isActive) it.resume("")
                }
            })
        }


    }

    /**
     * Reduces each category row to its name.
     */
    override suspend fun getCategories(tile: Int): Flow<List<String>> =
        tvDao.getCategories(tile).map { list -> list.map { it.category } }

    override fun getDrm(dataSourceFactory: HttpDataSource.Factory): MediaDrmCallback? =
        hotOpenTV.getExoPlayerHttpMediaDrmCallback(dataSourceFactory)


    override fun getChannelsDataSource(tile: Int): DataSource.Factory<Int, Channel> {
        return tvDao.getEpgDataSource(tile).map(ChannelsDataSourceMapper)
    }

    override fun getEpgDataSource(
        tile: Int, category: String?
    ): DataSource<Long, Pair<Channel, List<EpgItem>>> {
        return TvDataSource(tile, tvDao, category).map(EpgDataSourceMapper)
    }

    /**
     * Shuts the SDK down, then runs TVProvider's default release, which does nothing.
     */
    override fun release() {
        hotOpenTV.shutDown()
        super.release()
    }

    /**
     * Every drawable and color here is a _hot variant.
     */
    override fun getStyle(): TvStyle {
        return TvStyle(
            background = R.drawable.hot_tv_background,
            channelBackground = R.drawable.bg_item_channel_hot,
            selectedChannelBackground = R.drawable.bg_channel_selected_hot,
            focusedChannelBackground = R.drawable.bg_channel_focused_hot,
            playerStyle = PlayerStyle(
                headerStyle = R.drawable.player_gradient_top_hot,
                footerStyle = R.drawable.player_gradient_bottom_hot,
            ),
            epgBtnBackground = R.drawable.bg_epg_button_hot,
            epgColor = EpgColor(
                default = R.color.channel_default_hot,
                selected = R.color.channel_focused_hot
            )
        )
    }

    /**
     * Writes the chosen channel back with fresh timestamps and providerId "1", storing a null
     * stream as "". It passes isCurrent = false and the tile id to updateCurrentChannel.
     */
    override suspend fun setCurrentChannel(channel: Channel, tile: Tile) {
        tvDao.updateCurrentChannel(
            ChannelEntity(
                modifiedAt = System.currentTimeMillis(), createdAt = System.currentTimeMillis(),
                id = channel.dbId, category = channel.category, channelId = channel.id,
                name = channel.name, epgId = channel.epgId, iconUrl = channel.icon,
                streamURL = channel.stream ?: "", tileId = tile.id, providerId = "1",
                isCurrent = false
            ), tileId = tile.id
        )
    }

    /**
     * Turns a failure message into a short hint by substring match, and the first match wins. A
     * null or unknown message still shows a toast, with empty text. Example: a message containing
     * "Please, return to login" shows "Go to full login".
     */
    internal fun onFailedErrorMessage(errorNumber: String?, message: String?) {
        Log.e("HotSdk", "failed $errorNumber $message");

        var m = ""

        message?.let {
            when {
                it.contains("The account has exceeded the number of connected clients. Please, review your profile data") -> {
                    m =
                        "Check the connected devices/ remove unrequired devices in the admin page"
                }

                it.contains("One or more credentials are not identified by the system. Please, check them and try again") -> {
                    m = "Check credentials and return to login"
                }

                it.contains("Please, return to login") -> {
                    m = "Go to full login"
                }

                it.contains("Something went wrong. Please, try again later") -> {
                    m =
                        "Something went wrong. Please press Home button and try again (error number: $errorNumber)"
                }
            }
        }

        Toast.makeText(
            context,
            m,
            Toast.LENGTH_LONG
        ).show()
    }

    companion object {
        /**
         * File name of the cached login response inside the app's external files directory.
         */
        const val HotAuthPath = "hot_auth.json"
    }
}
