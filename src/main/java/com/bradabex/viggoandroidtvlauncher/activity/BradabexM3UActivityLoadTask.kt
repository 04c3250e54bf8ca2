/*
 * Loads, in the background, the M3U playlist named by the activity's "m3ufile" extra. A copy
 * stored under int_bradabex/iptv on external storage is preferred; otherwise the playlist is read
 * from the link while downloadM3uFile is also called with the local path. The text is parsed into
 * activity.m3ufileGlobal, and only after that does the UI thread call fillList and hide the
 * loading overlay, so fillList can rely on m3ufileGlobal being set. Any failure while reading is
 * logged and swallowed, and parsing then works from the uri alone.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.legacy.IO
import com.bradabex.viggoandroidtvlauncher.legacy.exception.PerpetualException
import com.bradabex.viggoandroidtvlauncher.legacy.exception.TempException
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.parse.M3UToolSet
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BradabexM3UActivityLoadTask(val activity: BradabexM3UActivity): Function1<AnkoAsyncContext<BradabexM3UActivity>, Unit> {
    override fun invoke(ctx: AnkoAsyncContext<BradabexM3UActivity>) {
        var m3uString: String? = null

        val intent = activity.intent
        // The !! throws if the activity was started without extras; a missing "m3ufile" key yields
        // an empty uri instead.
        val extras = intent.extras!!
        val uri = extras.getString("m3ufile", "")
        val workingDir = Environment.getExternalStorageDirectory().path

        Log.d(BradabexM3UActivity.TAG, "M3U workingDir = " + workingDir)
        // The file name is everything after the last separator, so a uri ending in /lists/tv.m3u
        // gives "tv.m3u"; a uri with no separator is used whole.
        var fileName: String = uri.substring(uri.lastIndexOf(File.separator) + 1, uri.length)
        Log.d(BradabexM3UActivity.TAG, "M3U m3uFileName = " + fileName)
        var localPath: String = workingDir + File.separator + "int_bradabex/iptv/"
        IO.createDirsIfNotExists(localPath)
        // Only the file name is kept, so playlists from different folders with the same name map
        // to one local path and share the stored copy.
        localPath += fileName
        Log.d(BradabexM3UActivity.TAG, "M3U localPath = " + localPath)
        val file = File(localPath)
        try {
            var inputStream: InputStream? = null
            // A stored copy under int_bradabex/iptv is read in preference to the link.
            if (file.exists()) {
                Log.d(BradabexM3UActivity.TAG, "M3U Loading file from Storage")
                inputStream = FileInputStream(localPath)
            } else {
                Log.d(BradabexM3UActivity.TAG, "M3U Loading file from Link")
                inputStream = WebClient.getInpustStreamFromURL(activity, uri, false)
                activity.downloadM3uFile(uri, localPath)
            }
            m3uString = IO.convertStreamToString(inputStream)
            Log.d(BradabexM3UActivity.TAG, m3uString)

        } catch (pEx: PerpetualException) {
            Log.d(BradabexM3UActivity.TAG, "new AsyncTask<Void, Integer, M3UFile>() PerpetualException = " + pEx.message)
            pEx.printStackTrace()
        } catch (tEx: TempException) {
            Log.d(BradabexM3UActivity.TAG, "new AsyncTask<Void, Integer, M3UFile>() TempException = " + tEx.message)
            tEx.printStackTrace()
        } catch (ex: Exception) {
            Log.d(BradabexM3UActivity.TAG, "new AsyncTask<Void, Integer, M3UFile>() Exception = " + ex.message)
            ex.printStackTrace()
        }

        Log.d(BradabexM3UActivity.TAG, "Load [$uri]")
        // m3uString stays null when any exception was caught above, so the raw uri is handed to
        // M3UToolSet.load instead of parsing downloaded text.
        activity.m3ufileGlobal = if (m3uString == null) {
            M3UToolSet.load(uri)
        } else {
            M3UToolSet.loadString(m3uString)
        }

        // fillList and the overlay change touch views, so they are posted to the main thread
        // rather than run on the background thread.
        ctx.uiThread {
            activity.fillList()
            val view: FrameLayout? = activity.findViewById(R.id.flLoading)
            view?.visibility = View.GONE
        }
    }
}
