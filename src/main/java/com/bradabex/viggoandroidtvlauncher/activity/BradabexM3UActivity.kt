/*
 * Runs a TV launcher screen that shows an M3U channel list beside an IPTV player tile and lets the
 * D-pad control both. onCreate loads the body background through Glide, falling back to a
 * gradient, reads tile geometry from the shared config, arms a timer that restarts the activity,
 * and hands the activity to BradabexM3UActivityLoadTask on a background thread. fillList builds
 * the list panel and starts FillListAsync, and createVideoView builds the player tile.
 * dispatchKeyEvent switches the player between tile size and an enlarged size through
 * ResizeAnimation; while enlarged, Up and Down step through m3uMutableList by the 1-based index
 * currentChannal. The lifecycle callbacks pause and re-arm the restart timer through killRunnables
 * and keep the connectivity receiver registered only between onResume and onPause.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.BackgroundTaskFunction
import com.bradabex.viggoandroidtvlauncher.interfaces.OnPostExecuteListener
import com.bradabex.viggoandroidtvlauncher.legacy.MD5Checksum
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.Downloadable
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Template
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parse.M3UFile
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel
import com.bradabex.viggoandroidtvlauncher.view.BradabexBodyView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexViewWithIPTVExoplayer
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

import java.util.ArrayList
import java.util.HashMap

import org.jetbrains.anko.doAsync

/**
 * Most fields are shared between the lifecycle callbacks, the key handler and the background
 * tasks, so several of them are internal or public rather than private.
 */
class BradabexM3UActivity : BaseActivity<MyViewModel>() {
    /**
     * Base tile width and height from the config; every calculateSize and calculateLocation call
     * here scales from it.
     */
    private var square: Point? = null
    private var gfx: GraphicsParams? = null
    internal var config: Config? = null
    private var template: Template? = null
    private var context: Context? = null
    var m3UAdapter: M3UListAdapter? = null
    private var m3uList: LinearLayout? = null
    private var scrollView: ScrollView? = null
    private var scrollLinearLay: LinearLayout? = null
    var channalsListView: View? = null
    var exoPlayerTile: BradabexViewWithIPTVExoplayer? = null
    private var tilePadding: Int = 0
    private var isLocalM3u: Boolean = false
    private var loadM3UFileTask: LoadM3UFileTask? = null
    private var drawableAndSetToImageViewTask: DrawableAndSetToImageViewTask? = null
    private var downloadM3uFileTask: DownloadM3uFileTask? = null
    private var location: Point? = null
    private var size: Point? = null
    internal var videoView: BradabexTileViewWithVideoView? = null
    private var wasPaused: Boolean = false
    /**
     * Carries only the restart runnable, so removing its callbacks does not touch posts made on
     * handler.
     */
    private var refrashActivityHandler: Handler = Handler()
    /**
     * Checked by refreshRunnable before it restarts the activity. onPause, onDestroy and refrash
     * set it to true, and onResume sets it back to false.
     */
    private var killRunnables = false
    internal var currentChannelSelected = 1
    var Urls = ArrayList<String>()
    var ChannelsIDs = ArrayList<String>()
    private var hoverViews: List<View>? = null
    private val list: ArrayList<View> = ArrayList<View>()
    private var hoverBackgrounds: List<Drawable>? = null
    private var textBackgroundColor: Int = 0
    internal var textColor = 0
    internal var handler: Handler = Handler()
    private var needToStartImmediately = false
    internal var m3ufileGlobal: M3UFile? = null
    private var ButtomStripDelay = (5 * 1000).toLong()
    private var timeToChannelWait = (1 * 1000).toLong()
    /**
     * Channel order for Up/Down stepping in enlarged mode; an entry is read as
     * m3uMutableList[currentChannal - 1].
     */
    var m3uMutableList: MutableList<M3UItem?> = ArrayList()
    /**
     * Stays 0 until the first makeVideoBig records the tile's own size, and makeVideoSmall
     * animates back to it.
     */
    private var videoSmallHeight: Int = 0
    private var videoSmallWidth: Int = 0
    internal var image: Drawable? = null
    /**
     * 1-based position in m3uMutableList of the channel playing in enlarged mode.
     */
    internal var currentChannal = 1
    var isBigVideo = false
    internal var EPG: String? = null
    internal var udp: String? = null
    var wasVideoRunning = false
    /**
     * Set and cleared by the ResizeAnimation listeners; both resize methods return at once while
     * it is true, so a second key press cannot start an overlapping resize.
     */
    var IS_RESIZING_RUNNING = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate ")
        hoverViews = ArrayList()
        setContentView(R.layout.layout_tiles_m3u)

        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this as FragmentActivity).get(MyViewModel::class.java)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        context = applicationContext
        // Cleared again in onDestroy.
        BradabexActivity.switchToM3UActivity = true


        config = DataManager.config.value
        template = config?.template

        gfx = TViiiiApplication.INSTANCE().getStyleByName("DefaultTileStyle")
        val body = template?.body
        var imagePath: String? = null
        // If backgroundImagePath is null, the safe-call length is null and null != 0 is true, so
        // the branch still runs and imagePath stays null.
        if (DataManager.config.value?.template?.body?.backgroundImagePath?.length != 0) {
            // Swaps the "/%basedir%/" placeholder, matched case-sensitively, for the base
            // directory stored in Preferences.
            imagePath = DataManager.config.value?.template?.body?.backgroundImagePath?.replace("/%basedir%/", Preferences.getKeyBaseDir(this).toString(), false)
        }
        Log.d("miImage", "imagePath =" + imagePath)
        val requestOptions = RequestOptions()
                .error(R.drawable.banner_bradabex)
        Glide.with(this as FragmentActivity)
                .load(imagePath)
                .listener(object : RequestListener<Drawable> {
                    // Paints the Body view with a fixed two-colour left-to-right gradient.
                    // Returning true tells Glide the failure is handled, so the ImageView target
                    // is not given a result.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        val horizontalBody: BradabexBodyView = findViewById(R.id.Body)
                        val TempOriginalColors = intArrayOf(0xFF234452.toInt(), 0xFF082030.toInt())
                        val MydrawableGradient = DrawableGradient(GradientDrawable.Orientation.LEFT_RIGHT, TempOriginalColors, 255, 0)
                        ViewUtils.setBackgroundDrawable(horizontalBody, MydrawableGradient)

                        return true
                    }

                    // The loaded drawable becomes the Body view's background. Returning true stops
                    // Glide from also setting it on the ImageView target.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        val horizontalBody: BradabexBodyView = findViewById(R.id.Body)


                        horizontalBody.setBackground(resource)
                        return true
                    }


                })
                .into(findViewById<ImageView>(R.id.m3u_activity_background))

        // Requires the config to be loaded, with tilePadding, tileWidth and tileHeight present;
        // the !! calls throw NullPointerException otherwise.
        tilePadding = config?.tilePadding!!
        val originalDimension = Point(config?.tileWidth!!, config?.tileHeight!!)
        square = originalDimension

        TViiiiApplication.INSTANCE().pauseScreenSaverService()

        // refresh the activity after 3 hours
        refrashActivityHandler.postDelayed(refreshRunnable, 10800000L)

        Log.d(TAG, "BradabexM3UActivity M3U Loading onPreExecute()")
        // Computes the player geometry off the main thread: span Point(4, 4) at grid position
        // Point(2, 0). createVideoView computes the same values again synchronously.
        doAsync {
            size = BradabexTileView.calculateSize(Point(4, 4), square, tilePadding)
            location = BradabexTileView.calculateLocation(square, Point(2, 0), tilePadding)
        }
        // Loading continues in BradabexM3UActivityLoadTask, which receives this activity and runs
        // on an Anko background thread.
        doAsync(task = BradabexM3UActivityLoadTask(this))
    }

    /**
     * Each call creates a new task. It is started inside runOnUiThread because AsyncTask execution
     * must begin on the main thread. The varargs order (URL, local path, context) is the order
     * DownloadM3uFileTask reads by index.
     */
    internal fun downloadM3uFile(downloadPath: String, localPath: String) {
        downloadM3uFileTask = DownloadM3uFileTask()

        runOnUiThread(Runnable { downloadM3uFileTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadPath, localPath, context) })



    }

    @Throws(Exception::class)
    private fun compareMd5CheckSums(urlPath: String, filePath: String): Boolean {
        val downloadedFileMd5Checksum = MD5Checksum.getMD5Checksum(filePath)
        Log.d(BradabexM3UActivity.TAG, "M3U downloadedFileMd5Checksum = $downloadedFileMd5Checksum")

        val fileFromUrlMd5Checksum = WebClient.getHeaderFromUrl(context, urlPath, "ETag")
        Log.d(BradabexM3UActivity.TAG, "M3U fileFromUrlMd5Checksum = $fileFromUrlMd5Checksum")
        return downloadedFileMd5Checksum.equals(fileFromUrlMd5Checksum, true)
    }

    /**
     * Chooses the view background by bgType. single uses the start colour twice, giving a flat
     * fill; gradient uses the start and end colours with the configured orientation; anything else
     * uses the image at backgroundImagePath, or a gradient when the path is null or empty. Text
     * colours are then parsed from the same style.
     */
    fun applyTemplate(view: View) {
        Log.d(TAG, "applyTemplate")
        val config = DataManager.config.value
        if (config != null) {
            val gfx = TViiiiApplication.INSTANCE().getStyleByName("DefaultTileStyle")

            // Reset first, so a colour that fails to parse below leaves 0 (fully transparent)
            // instead of a value from an earlier call.
            textColor = 0
            textBackgroundColor = 0
            if (gfx?.bgType === GraphicsParams.BgType.single) {
                ViewUtils.setBackgroundDrawable(view, DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(Color.parseColor(ViewUtils.checkColor(gfx!!.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor))), gfx.opacity, 0))
            } else if (gfx?.bgType === GraphicsParams.BgType.gradient) {// configure gradient
                ViewUtils.setBackgroundDrawable(view, DrawableGradient(gfx!!.orientation, intArrayOf(Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                        Color.parseColor(ViewUtils.checkColor(gfx.endBackgroudColor))),
                        gfx.opacity, 0))

            } else // configure image, or fall back to a gradient
            {
                val path = gfx?.backgroundImagePath
                if (!StringUtilities.isNullOrEmpty(path)) {
                    val loadedBitmap = BitmapUtils.getBitmap(TViiiiApplication.INSTANCE(), gfx?.backgroundImagePath)
                    ViewUtils.setBackgroundDrawable(view, BitmapDrawable(resources, loadedBitmap))
                } else {
                    // The !! on opacity throws if no DefaultTileStyle style was found.
                    ViewUtils.setBackgroundDrawable(view, DrawableGradient(gfx?.orientation, intArrayOf(Color.parseColor(ViewUtils.checkColor(gfx?.startBackgroundColor)),
                            Color.parseColor(ViewUtils.checkColor(gfx?.endBackgroudColor))),
                            gfx?.opacity!!, 0))
                }
            }

            //text
            try {
                // Color.parseColor throws IllegalArgumentException on an unrecognised colour
                // string; that failure is swallowed and the colour stays 0.
                textColor = Color.parseColor(ViewUtils.checkColor(gfx?.textColor))
            } catch (ignored: Exception) {
            }

            try {
                textBackgroundColor = Color.parseColor(ViewUtils.checkColor(gfx?.textBackgroundColor ?: null))
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * Recomputes size and location here instead of relying on the doAsync in onCreate having
     * finished, then creates an IMAGE_ONLY tile for the player.
     */
    internal fun createVideoView(udp: String?, EPG: String?, image: String?) {
        size = BradabexTileView.calculateSize(Point(4, 4), square, tilePadding)
        location = BradabexTileView.calculateLocation(square, Point(2, 0), tilePadding)
        // the player tile that FillListAsync places beside the list; clicking a row plays its stream
        exoPlayerTile = BradabexViewWithIPTVExoplayer(this, Tile().apply { displayType = BradabexTileView.DisplayType.IMAGE_ONLY }, size!!, location!!).apply { createVideoView() }
    }

    /**
     * Resize exo player to full screen
     */
    private fun makeVideoBig() {
        // Returns early if a resize is running or no player exists yet.
        if (IS_RESIZING_RUNNING) return
        if (exoPlayerTile == null) return
        removeCallBackforButtonAndRunAgain()
        val exoLayoutParams: RelativeLayout.LayoutParams
        if (exoPlayerTile != null) {
            exoPlayerTile?.setPadding(0, 0, 0, 0)
            // Clears the left and top margins so the enlarged tile starts at the parent's top-left
            // corner. The cast throws ClassCastException if the tile is not inside a
            // RelativeLayout.
            exoLayoutParams = removeMargins(exoPlayerTile?.layoutParams as RelativeLayout.LayoutParams)
            exoPlayerTile?.setLayoutParams(exoLayoutParams)
        }
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        Log.d(TAG, "Display width in px is " + width)
        Log.d(TAG, "Display heightPixels in px is " + height)

        // Captured only while the stored value is 0, so repeated enlargements keep the original
        // tile size as the way back.
        if (videoSmallWidth == 0) videoSmallWidth = exoPlayerTile!!.width
        if (videoSmallHeight == 0) videoSmallHeight = exoPlayerTile!!.height
        if (exoPlayerTile != null) {
            // Grows from the current size to a fixed 2000 by 2000 over 200 ms.
            val anim = ResizeAnimation(exoPlayerTile!!, 2000, 2000)
            anim.duration = 200
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    IS_RESIZING_RUNNING = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    IS_RESIZING_RUNNING = false

                }

                override fun onAnimationRepeat(animation: Animation) {


                }
            })
            exoPlayerTile!!.startAnimation(anim)
            exoPlayerTile?.setPadding(0, 0, 0, 0)
            isBigVideo = true
        }
    }

    /**
     * Returns the adapter's currentItemsList from the inflated list panel, or null before fillList
     * has inflated it. The cast requires the RecyclerView's adapter to be an M3UListAdapter.
     */
    private fun getCurrentChannalList(): List<M3UItem?>? {
        val listView = channalsListView
        return if (listView != null) {
            val recyclerView = listView.findViewById<RecyclerView>(R.id.m3u_list)
            (recyclerView.adapter as M3UListAdapter).currentItemsList
        } else {
            null
        }
    }

    private fun makeVideoSmall() {
        // isBigVideo is cleared before the null check, so it becomes false even when there is no
        // player.
        if (IS_RESIZING_RUNNING) return

        isBigVideo = false
        if (exoPlayerTile == null) return
        val anim = ResizeAnimation(exoPlayerTile!!, videoSmallWidth, videoSmallHeight)
        anim.duration = 200
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                IS_RESIZING_RUNNING = true
            }

            override fun onAnimationEnd(animation: Animation) {
                IS_RESIZING_RUNNING = false
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        exoPlayerTile!!.startAnimation(anim)
        // Runs after the 200 ms animation. It reapplies the tile's own location and size as layout
        // params, restoring the margins that makeVideoBig removed, then rebuilds the tile
        // background.
        Handler().postDelayed({
            size = BradabexTileView.calculateSize(Point(4, 4), square, tilePadding)
            location = BradabexTileView.calculateLocation(square, Point(2, 0), tilePadding)
            exoPlayerTile?.let { exoView ->
                exoView.layoutParams = generateTileLayoutParams(exoView.location!!, exoView.size!!)
                exoView.initTileBackgroundView()
                removeCallBackforButtonAndRunAgain()
            }
        }, 200)// animation duration


    }

    /**
     * Glide loads the logo into the ImageView asynchronously, with tv_icon on error, bounded by
     * the logo size limits. The return value is null in every case.
     */
    private fun downloadDrawableAndSetToImageView(imageUrl: String, image: ImageView): Drawable? {
        image.setMaxWidth(Settings.FLAG_LOGO_MAX_WIDTH)
        image.setMaxHeight(Settings.FLAG_LOGO_MAX_HEIGHT)
        Glide.with(this as FragmentActivity)
                .load(imageUrl)
                .apply(RequestOptions().error(R.drawable.tv_icon))
                .into(image)
        return null
    }


    /**
     * Refresh  activity
     */
    private fun refrash() {
        // Stops the old video view, finishes this instance and cancels further restarts. 3000 ms
        // later, a post on handler relaunches the same intent with FLAG_ACTIVITY_CLEAR_TOP.
        if (videoView != null) {
            videoView!!.deactivate()
        }

        Log.d(TAG, "refrash acrivity")
        this.finish()
        refrashActivityHandler.removeCallbacksAndMessages(refreshRunnable)
        killRunnables = true
        handler.postDelayed({
            val intent = intent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }, 3000)
    }

    /**
     * Scales by the display density and truncates. For example, at density 2.0, 10 dp gives 20 px;
     * at 1.5, 7 dp gives 10.5, which becomes 10.
     */
    fun convertDpToPixels(dp: Float, context: Context): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }

    /**
     * Fills m3u channels ListView with items
     */
    internal fun fillList() {
        // The list panel uses span Point(2, 4) at grid position Point(0, 0), while the player uses
        // Point(2, 0).
        val size = BradabexTileView.calculateSize(Point(2, 4), square, tilePadding)
        val location = BradabexTileView.calculateLocation(square, Point(0, 0), tilePadding)

        // Inflated with lpm3u as the parent only for layout params; attachToRoot is false, so the
        // panel is not added to the hierarchy here.
        channalsListView = layoutInflater.inflate(R.layout.m3u_list, findViewById<LauncherPanel>(R.id.lpm3u), false)

        if (channalsListView != null) {
            channalsListView!!.layoutParams = generateTileLayoutParams(location, size)
        }
        val options = BitmapFactory.Options()
        options.inTargetDensity = 160
        var i = 1
        val logInfo = HashMap<String, String>()	//DEBUG

        // When the file has at least one item, filling is handed to FillListAsync and the method
        // returns. Otherwise it falls through to a centred white-on-black "no file" message.
        if (m3ufileGlobal != null) {
            if (m3ufileGlobal!!.items.size > 0) {
                m3uList?.addView(scrollView)

                // Debug map numbering each channel name from 1 ("1" -> first name); it is built on
                // a background thread.
                doAsync {
                    for (item in m3ufileGlobal!!.items) {
                        logInfo[i.toString()] = item?.channelName.toString()
                        i++
                    }
                }
                // FillListAsync gets its own empty map and a counter starting at 1, separate from
                // logInfo and i above.
                doAsync(task = FillListAsync(this, HashMap(), kotlin.jvm.internal.Ref.IntRef().apply { element = 1 }))
                return
            }
        }
        Log.d(TAG, getResources().getString(R.string.iptvnofile))
        val oopsTextView = TextView(this)
        oopsTextView.setTextSize(20f)
        oopsTextView.setBackgroundColor(Color.BLACK)
        oopsTextView.setTextColor(Color.WHITE)
        oopsTextView.setGravity(Gravity.CENTER)
        oopsTextView.setText(getResources().getString(R.string.iptvnofile))
        m3uList?.addView(oopsTextView)
    }

    /**
     * Finds the group header for a row in scrollLinearLay. It steps back one position (unless
     * already at 0), then walks backward to the nearest child whose class is exactly TextView;
     * subclasses do not match. Example: children [TextView "News", row, row] with index 2 gives 1,
     * then 0, and returns "News". A negative index returns "". The method requires such a header
     * at or before the start position; otherwise getChildAt returns null and the loop throws.
     */
    private fun getGroupName(index: Int): String {

        var index = index
        if (index > 0)
            index--
        var groupName = ""
        if (index >= 0) {
            var p = scrollLinearLay!!.getChildAt(index)
            while (p.javaClass.name != "android.widget.TextView") {
                --index
                p = scrollLinearLay!!.getChildAt(index)
            }
            groupName = (p as TextView).getText().toString()
        }
        return groupName
    }


    /**
     * Runs the supplied function off the main thread, casts its result to Drawable (throwing if it
     * is not one), and passes it to the listener on the main thread.
     */
    private class DrawableAndSetToImageViewTask(private val backgroundTaskFunction: BackgroundTaskFunction, private val onPostExecuteListener: OnPostExecuteListener) : AsyncTask<Void, Void, Drawable>() {

        override fun doInBackground(vararg params: Void): Drawable {
            Log.d(BradabexM3UActivity.TAG, "downloadDrawableAndSetToImageView doInBackground()")
            return backgroundTaskFunction.doItBackground(params) as Drawable
        }

        override fun onPostExecute(result: Drawable) {
            super.onPostExecute(result)
            Log.d(BradabexM3UActivity.TAG, "downloadDrawableAndSetToImageView onPostExecute()")
            onPostExecuteListener.onTaskCompleted(result)
        }

    }

    override fun onDestroy() {
        Log.d(BradabexM3UActivity.TAG, "onDestroy")
        // All three AsyncTasks are cancelled with interruption allowed, so a running download or
        // load is told to stop.
        if (loadM3UFileTask != null) {
            loadM3UFileTask!!.cancel(true)
        }

        if (downloadM3uFileTask != null) {
            downloadM3uFileTask!!.cancel(true)
        }

        if (drawableAndSetToImageViewTask != null) {
            drawableAndSetToImageViewTask!!.cancel(true)
        }
        BradabexActivity.switchToM3UActivity = false

        refrashActivityHandler.removeCallbacks(refreshRunnable)
        killRunnables = true
        // Ends the Rx subscription from getSubscription if it is still active.
        var ss =  getSubscription()
        if ( ss != null && !ss.isUnsubscribed ) {
            ss.unsubscribe()
        }

        super.onDestroy()
    }


    /**
     * In tile mode, changing channel means clicking whichever list row currently has focus; in
     * enlarged mode nothing happens.
     */
    private fun moveChannelUp() {
        needToStartImmediately = false
        if (!isBigVideo) {
            val focusedView = currentFocus
            if (focusedView != null) {
                focusedView!!.performClick()
            }
        }
    }

    /**
     * Same behaviour as moveChannelUp: in tile mode the focused row is clicked.
     */
    private fun moveChannelDown() {
        needToStartImmediately = false
        if (!isBigVideo) {
            val focusedView = currentFocus
            if (focusedView != null) {
                focusedView!!.performClick()
            }
        }
    }

    /**
     * Releases the player and finishes, so leaving the screen ends the activity instead of leaving
     * it stopped in the back stack.
     */
    override fun onStop() {
        if (exoPlayerTile != null) {
            exoPlayerTile?.releaseView()
        }
        finish()
        super.onStop()

    }

    /**
     * The killRunnables check prevents a restart from a post that has already been dequeued after
     * the screen was paused or destroyed.
     */
    private val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!killRunnables) {
                refrash()
            }
        }
    }

    /**
     * Size becomes width and height, and location becomes left and top margins. Example: location
     * (300, 0) with size (600, 400) gives a 600 by 400 box 300 px from the left edge.
     */
    private fun generateTileLayoutParams(location : Point, size: Point): RelativeLayout.LayoutParams {
        var lp = RelativeLayout.LayoutParams(size.x, size.y)
        lp!!.setMargins(location.x, location.y, 0, 0)
        return lp
    }

    /**
     * Mutates the given params and returns the same object.
     */
    private fun removeMargins(lp: RelativeLayout.LayoutParams): RelativeLayout.LayoutParams {

        lp.leftMargin = 0
        lp.topMargin = 0
        return lp
    }

    override fun onResume() {
        killRunnables = false
        // The restart timer is re-armed on every resume, because onPause removed it.
        refrashActivityHandler.postDelayed(refreshRunnable, 10800000L)

        // Registered here and unregistered in onPause, so the pair stays balanced across pause
        // cycles.
        this.registerReceiver(connectivityChangeReceiver, IntentFilter(Settings.INTENT_NETWORK_DICONNECTED))

        // Reactivates videoView only when returning from a pause, not on the first resume.
        if (wasPaused) {
            if (videoView != null) {
                if (videoView != null) {
                    videoView!!.activate()
                }
                wasPaused = false
            }
        }

        Log.d(TAG, "onResume ")
        super.onResume()
    }

    override fun onPause() {
        Log.d(TAG, " onPouse")
        wasPaused = true
        unregisterReceiver(connectivityChangeReceiver)
        refrashActivityHandler.removeCallbacks(refreshRunnable)
        killRunnables = true

        super.onPause()
    }

    /**
     * Handles keys for both modes, then always passes the event to super, so normal focus
     * navigation still runs. Down and Up change channel only on ACTION_DOWN in enlarged mode.
     * Right and Left are not filtered by action; isBigVideo and IS_RESIZING_RUNNING keep the
     * matching key-up from triggering a second resize.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Log.d(TAG, "onKeyDown " + scrollLinearLay?.getChildCount())
        val keyAction = event?.getAction()
        Log.d("ViggoM3UActivity", "onKeyDown keyCode=" + event?.getKeyCode() + " m3uMutableList.size" + m3uMutableList.size + " focused ")
        when (event?.getKeyCode()) {
            KeyEvent.KEYCODE_DPAD_DOWN
            -> {
                if (keyAction == KeyEvent.ACTION_DOWN && isBigVideo) {

                    currentFocus?.clearFocus()
                    // Wraps past the end. With 5 channels, 5 resets to 0 and the increment makes
                    // it 1, which plays entry 0.
                    if (currentChannal >= m3uMutableList.size) currentChannal = 0
                    currentChannal++
                    var chanName = if (null != m3uMutableList.get(currentChannal - 1)?.channelName && m3uMutableList.get(currentChannal - 1)?.channelName?.indexOf("[") == -1) {
                        m3uMutableList.get(currentChannal - 1)?.channelName!!
                    } else {
                        m3uMutableList.get(currentChannal - 1)?.channelName?.subSequence(0, m3uMutableList.get(currentChannal - 1)?.channelName?.indexOf("[")!!).toString()
                    }

                    udp = m3uMutableList.get(currentChannal - 1)?.streamURL
                    if (exoPlayerTile != null && udp != null) {
                        exoPlayerTile?.play(udp!!)
                        // The title shows the 1-based position, e.g. "3 - News ".
                        chanName = "${currentChannal} - ${chanName}"
                        exoPlayerTile?.setTitle(chanName, m3uMutableList.get(currentChannal - 1)?.logoURL)
                    }


                }
                Log.d("tvchannals", "dpadDown")

            }
            KeyEvent.KEYCODE_DPAD_UP
            -> {

                if (keyAction == KeyEvent.ACTION_DOWN && isBigVideo) {

                    currentFocus?.clearFocus()
                    // Wraps past the start. With 5 channels, 1 becomes 5; otherwise the index
                    // drops by one.
                    if (currentChannal <= 1) currentChannal = m3uMutableList.size else currentChannal -= 1

                    var chanName = if (null != m3uMutableList.get(currentChannal - 1)?.channelName && m3uMutableList.get(currentChannal - 1)?.channelName?.indexOf("[") == -1) {
                        m3uMutableList.get(currentChannal - 1)?.channelName!!
                    } else {
                        m3uMutableList.get(currentChannal - 1)?.channelName?.subSequence(0, m3uMutableList.get(currentChannal - 1)?.channelName?.indexOf("[")!!).toString()
                    }

                    udp = m3uMutableList.get(currentChannal - 1)?.streamURL
                    if (exoPlayerTile != null && udp != null) {
                        exoPlayerTile?.play(udp!!)
                        chanName = "${currentChannal} - ${chanName}"
                        exoPlayerTile?.setTitle(chanName, m3uMutableList.get(currentChannal - 1)?.logoURL)
                    }
                }
                Log.d("tvchannals", "dpadUp")

            }
            KeyEvent.KEYCODE_DPAD_RIGHT
            -> {

                if (!isBigVideo) {
                    makeVideoBig()
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT
            -> {
                if (isBigVideo) {
                    makeVideoSmall()
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER -> {
            }

            else -> {
            }
        }


        return super.dispatchKeyEvent(event)
    }

    /**
     * Captures the view's size at construction and, on each frame, sets the layout width and
     * height to the interpolated value, then requests layout. Example: start 600, target 2000, at
     * time 0.5 gives 1300. willChangeBounds returns true because the view's bounds change.
     */
    inner class ResizeAnimation(internal var view: View, private val targetWidth: Int, private val targetHeight: Int) : Animation() {


        private val startWidth: Int
        private val startHeight: Int

        init {
            startWidth = view.width
            startHeight = view.height
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val newWidth = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()
            val newHeight = (startHeight + (targetHeight - startHeight) * interpolatedTime).toInt()
            view.getLayoutParams().width = newWidth
            view.getLayoutParams().height = newHeight
            view.requestLayout()
        }

        override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
            super.initialize(width, height, parentWidth, parentHeight)
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    companion object {
        internal val TAG = BradabexM3UActivity::class.java.simpleName
        private val borderStrokeWidth = 5
        private val borderStrokeColor = Color.argb(255, 0, 181, 236)
        private val borderCornerRadius = 0
        private val olbBackGround: Drawable? = null
        private var currentLocation = -1
        private val DELAY = (10 * 1000).toLong()
        private val timerHandler = Handler()
        /**
         *
         * Create a color integer value with the given alpha value. As the lower bits of
         * the color are preserved, the alpha is effectively overriden in the resulting
         * color.
         */
        fun getColorWithAlpha(color: Int, ratio: Float): Int {
            var newColor = 0
            // The original alpha is scaled by ratio and rounded, and the RGB channels are kept.
            // Example: alpha 255 with ratio 0.5 gives Math.round(127.5) = 128.
            val alpha = Math.round(Color.alpha(color) * ratio)
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            newColor = Color.argb(alpha, r, g, b)
            return newColor
        }
    }

    protected fun callTimer() {
    }

    protected fun stopTimer() {
    }

    private fun removeCallBackforButtonAndRunAgain() {
    }

    /**
     * Plays the stream in udp and titles the tile with the EPG and image fields, so those fields
     * must be set before it runs. It does nothing if the player or udp is null.
     */
    var prepareedStartVideoPlaying: Runnable = object : Runnable {
        override fun run() {

            if (exoPlayerTile != null) {
                if (udp != null) {

                    exoPlayerTile?.play(udp!!)
                    exoPlayerTile?.setTitle(EPG, image)
                }
            }
            Log.d("tvchannals", "started")
        }
    }

    /**
     * On a network-disconnect broadcast, it only checks and logs whether a connection is
     * available.
     */
    private val connectivityChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(BradabexM3UActivity.TAG, "connectivityChangeReceiver")
            val isNetworkConnected = WebClient.isNetworkConnectionAvailable(applicationContext)
            Log.d(BradabexM3UActivity.TAG, "BroadcastReceiver connectivityChangeReceiver isNetworkConnected=$isNetworkConnected")
        }
    }

    /**
     * Same wrapper pattern for the M3U file: the background function's result is cast to M3UFile
     * and delivered to the listener on the main thread.
     */
    private class LoadM3UFileTask(internal var backgroundTaskFunction: BackgroundTaskFunction, internal var onPostExecuteListener: OnPostExecuteListener) : AsyncTask<Void, Int, M3UFile>() {
        internal var isLocalM3u = false

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void): M3UFile {
            Log.d(BradabexM3UActivity.TAG, "BradabexM3UActivity M3U Loading doInBackground()")
            return backgroundTaskFunction.doItBackground(params) as M3UFile
        }

        override fun onPostExecute(result: M3UFile) {
            super.onPostExecute(result)
            Log.d(BradabexM3UActivity.TAG, "BradabexM3UActivity M3U Loading onPostExecute()")

            onPostExecuteListener.onTaskCompleted(result)

        }
    }

    private class DownloadM3uFileTask : AsyncTask<Any, Int, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(BradabexM3UActivity.TAG, "downloadM3uFile onPreExecute()")
        }

        /**
         * Reads its arguments by position: [0] the URL, [1] the local file path, [2] a Context.
         * Any other order throws ClassCastException. The result is the download's isCompleted
         * flag.
         */
        override fun doInBackground(vararg params: Any?): Boolean {
            Log.d(BradabexM3UActivity.TAG, "downloadM3uFile doInBackground()")

            val imageDownloadURI = params[0] as String
            Log.d(BradabexM3UActivity.TAG, "M3U Download from path = $imageDownloadURI")
            val localNameOfFile = params[1] as String
            Log.d(BradabexM3UActivity.TAG, "M3U Download to local path = $localNameOfFile")
            val context = params[2] as Context

            val downloadable: Downloadable = WebClient.downloadDataFromUrlPersistable(context, imageDownloadURI, localNameOfFile)

            return downloadable.isCompleted
        }

        /**
         * Only logs the outcome; doInBackground returns a non-null Boolean, so the !! holds.
         */
        override fun onPostExecute(result: Boolean?) {
            Log.d(BradabexM3UActivity.TAG, "downloadM3uFile onPostExecute()")
            Log.d(BradabexM3UActivity.TAG, "M3U File was downloaded with result= ${result!!}")
        }
    }
}
