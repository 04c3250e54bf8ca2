/*
 * Shows a document tile that either displays a connection placeholder or renders a PDF file one
 * page at a time into an ImageView inside a ScrollView. loadView stores pdfPath, and activate then
 * opens a PdfRenderer on that file, renders page 0 and updates the page arrows; deactivate closes
 * the page, renderer and descriptor. The first render waits for a layout pass to measure the
 * ImageView width, which is cached in mWidth and reused by later renders. D-pad key events first
 * scroll the current page and then turn pages at its top or bottom edge.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

import java.io.File
import java.io.IOException

/**
 * Dynamic tile that renders a PDF file page by page; the D-pad scrolls
 * within a page and moves to the previous or next page at the edges.
 */
class BradabexTileViewWithPDF : BradabexTileView, Dynamic {

    override fun HandleBackPressed(): Boolean {
        // Returning false leaves the back press unclaimed by this tile.
        return false
    }

    /**
     * Replaces all children with the iframe layout and adds only a placeholder view: the
     * no-connection view when offline, otherwise the loading view. Nothing else is loaded here.
     */
    private fun initIFrame() {

        Log.d(TAG, "initIFrame")

        removeAllViews()
        inflate(context, R.layout.view_tile_iframe, this)

        layoutParams = generateTileLayoutParams()
        initTileBackgroundView()

        // Creating a params object for centering child view in RelativeLayout
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Both placeholder views share these params, so either one fills the tile and is centered
        // in it.
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        val networkConnectionView: View

        // check for internet connection
        if (!WebClient.isNetworkConnectionAvailable(context)) {
            // no internet connection, inform user
            networkConnectionView = inflate(context, R.layout.view_no_internet_connection, null)
            networkConnectionView.layoutParams = params
            addView(networkConnectionView)
            // Returning here keeps the loading view from also being added while offline.
            return
        }

        val loadingView = inflate(context, R.layout.view_loading, null)
        loadingView.layoutParams = params

        addView(loadingView)
    }

    /**
     * Builds the PDF layout, opens the renderer, shows page 0 and takes focus. If opening fails,
     * showPage(0) still runs but does nothing.
     */
    private fun initIArticle() {

        Log.d(TAG, "initIArticle")

        removeAllViews()

        // With this view as the parent, inflate attaches the layout and returns this view. The
        // later findViewById lookups on root therefore search the whole tile.
        root = inflate(context, R.layout.activity_pdf, this)
        pdfView = root!!.findViewById<View>(R.id.pdfView) as ImageView
        scrollView = root!!.findViewById<View>(R.id.pdf_scroll) as ScrollView

        // Must run before showPage(0), which reads mPdfRenderer.
        try {
            openRenderer(context)
        } catch (e: IOException) {
            // After a failure mPdfRenderer stays null, which showPage treats as zero pages.
            Log.e(TAG, "openRenderer failed", e)
        }

        layoutParams = generateTileLayoutParams()
        val tileBackgroundHeight = DataManager.config.value!!.tileHeight
        val tileBackgroundWidth = DataManager.config.value!!.tileWidth
        initTileBackgroundView()

        showPage(0)
        requestFocus()
    }


    override fun activate() {

        Log.d(TAG, "activate")

        // Only IFRAME gets the placeholder; every other display type gets the PDF view.
        when (displayType) {
            DisplayType.IFRAME -> initIFrame()
            else -> initIArticle()
        }
        requestFocus()
        app.tileSelector!!.initEmbeded(this)
    }

    override fun deactivate() {
        Log.d(TAG, "deactivate")
        // Deactivation closes the renderer, which activate opens again, and sends this broadcast.
        try {
            // Calls are null-safe and reset each field, so a second deactivate without a new
            // activate closes nothing twice.
            closeRenderer()
        } catch (e: IOException) {
            Log.e(TAG, "closeRenderer failed", e)
        }
        context.sendBroadcast(Intent(Settings.INTENT_CALL_ACTIVATE_DYNAMIC))
    }

    @Throws(IOException::class)
    private fun openRenderer(context: Context) {
        // pdfPath may contain the token "/%basedir%", which is replaced with the stored base
        // directory. For example, "/%basedir%/a.pdf" with base dir "/data/x" becomes
        // "/data/x/a.pdf".
        Log.d(TAG, "openRenderer " + pdfPath?.replace(
            "/%basedir%",
            Preferences.getKeyBaseDir(context).toString()
        ))
        // A missing file makes open throw FileNotFoundException, an IOException that initIArticle
        // catches and logs.
        mFileDescriptor = ParcelFileDescriptor.open(
            File(pdfPath?.replace(
                "/%basedir%",
                Preferences.getKeyBaseDir(context).toString()
            )),
            ParcelFileDescriptor.MODE_READ_ONLY
        )

        if (mFileDescriptor != null) {
            // create a new renderer
            mPdfRenderer = PdfRenderer(mFileDescriptor!!)
        }
    }

    @Throws(IOException::class)
    private fun closeRenderer() {
        // PdfRenderer refuses to close while a page is open, so the page is closed first, then the
        // renderer, then the descriptor.
        mCurrentPage?.close()
        mCurrentPage = null
        mPdfRenderer?.close()
        mPdfRenderer = null
        mFileDescriptor?.close()
        mFileDescriptor = null
    }


    /**
     * Shows the specified page of PDF to the screen.
     *
     * @param index The page index.
     */
    private fun showPage(index: Int) {
        Log.d(TAG, "showPage")
        // An index at or past the page count is ignored. A null renderer counts as 0 pages, so
        // every index returns here.
        if ((mPdfRenderer?.pageCount ?: 0) <= index) return;
        // PdfRenderer allows only one open page at a time, so the previous page must be closed
        // before openPage.
        mCurrentPage?.close();

        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer?.openPage(index)
        // The listener removes itself on its first call, so each showPage call renders at most
        // once more on the next layout pass, using the freshly measured width.
        pdfView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (pdfView != null) {
                    pdfView!!.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
                val width = pdfView!!.measuredWidth
                val height = pdfView!!.measuredHeight
                var _bitmap: Bitmap? = null
                if (mCurrentPage != null) {
                    val pixelHeight = mCurrentPage!!.height
                    // The page is scaled to the view width and keeps its aspect ratio. A 1000 px
                    // wide view and a 500x700 page give ratio 2 and a 1000x1400 bitmap.
                    val ratio = width.toFloat() / mCurrentPage!!.width.toFloat()
                    _bitmap = Bitmap.createBitmap(
                        width,
                        (ratio * mCurrentPage!!.height).toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                }

                // The cached width lets later showPage calls render at once instead of only after
                // layout.
                mWidth = width

                if (pdfView != null) {
                    // Sizing the ImageView to the bitmap lets the ScrollView scroll pages taller
                    // than the tile.
                    pdfView!!.setLayoutParams(LinearLayout.LayoutParams(_bitmap!!.width, _bitmap!!.height))
                }

                mCurrentPage?.render(_bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // Set the render bitmap to ImageView.
                pdfView?.setImageBitmap(_bitmap)
                updateUi()
            }
        })
        // Once a width is known, the page is rendered immediately with it; the listener above
        // renders again after the next layout.
        if (mWidth != null) {
            // create `Bitmap` and render page of PDF.
            // Create a bitmap of the desired size.
            var _bitmap: Bitmap? = null
            if (mCurrentPage != null) {
                val pixelHeight = mCurrentPage!!.height
                val width = mWidth!!
                val ratio = mWidth!!.toFloat() / mCurrentPage!!.width
                _bitmap = Bitmap.createBitmap(width, (ratio * mCurrentPage!!.height).toInt(), Bitmap.Config.ARGB_8888)
            }

            if (pdfView != null) {
                pdfView!!.setLayoutParams(LinearLayout.LayoutParams(_bitmap!!.width, _bitmap!!.height))
            }

            mCurrentPage?.render(_bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // Set the render bitmap to ImageView.
            pdfView?.setImageBitmap(_bitmap)
            updateUi()
        }
    }

    /**
     * Sets the arrows from the zero-based page index i and the page count n, with labels showing
     * "i+1/n". On a middle page both arrows show, so index 2 of 5 reads "3/5". The first page
     * hides the top arrow, the last page hides the bottom one, and a single page hides both.
     * Requires an open renderer and page.
     */
    private fun updateUi() {
        if (mPdfRenderer!!.pageCount > 1) {
            if (mCurrentPage!!.index > 0) {
                if (mCurrentPage!!.index < mPdfRenderer!!.pageCount - 1) {
                    root?.findViewById<ConstraintLayout>(R.id.top_arrow)?.apply {
                        visibility = View.VISIBLE
                        findViewById<TextView>(R.id.top_text)?.apply {
                            text = ((mCurrentPage!!.index + 1).toString() + "/" + mPdfRenderer?.pageCount)
                        }
                    }
                    root?.findViewById<ConstraintLayout>(R.id.bottom_arrow)?.apply {
                        visibility = View.VISIBLE
                        findViewById<TextView>(R.id.bottom_text)?.apply {
                            text = ((mCurrentPage!!.index + 1).toString() + "/" + mPdfRenderer?.pageCount)

                        }
                    }
                }
            }
        }
        if (mPdfRenderer?.pageCount == 1) {
            root?.findViewById<ConstraintLayout>(R.id.top_arrow)?.apply {
                visibility = View.GONE
            }
            root?.findViewById<ConstraintLayout>(R.id.bottom_arrow)?.apply {
                visibility = View.GONE

            }
        }
        if (mCurrentPage!!.index == 0) {
            if (mPdfRenderer!!.pageCount > 1) {
                root?.findViewById<ConstraintLayout>(R.id.top_arrow)?.apply {
                    visibility = View.GONE
                }
                root?.findViewById<ConstraintLayout>(R.id.bottom_arrow)?.apply {
                    visibility = View.VISIBLE
                    findViewById<TextView>(R.id.bottom_text)?.apply {
                        text = ((mCurrentPage!!.index + 1).toString() + "/" + mPdfRenderer?.pageCount)
                    }
                }
            }
        }
        if (mCurrentPage!!.index == mPdfRenderer!!.pageCount - 1) {

            if (mPdfRenderer!!.pageCount > 1) {

                root?.findViewById<ConstraintLayout>(R.id.top_arrow)?.apply {
                    visibility = View.VISIBLE
                    findViewById<TextView>(R.id.top_text)?.apply {
                        text = ((mCurrentPage!!.index + 1).toString() + "/" + mPdfRenderer?.pageCount)
                    }
                }
                root?.findViewById<ConstraintLayout>(R.id.bottom_arrow)?.apply {
                    visibility = View.GONE
                }
            }
        }

        // pageNumber holds the zero-based index, not the displayed number.
        pageNumber = mCurrentPage?.index
        val pageCount1 = mPdfRenderer?.pageCount

    }

    internal var pdfView: ImageView? = null
    private var scrollView: ScrollView? = null

    /**
     * Handles only key-down events (action 0) and only while a page is open. Down scrolls 100 px,
     * or at the bottom opens the next page and resets the scroll to the top. Up scrolls 100 px
     * back, or at the top opens the previous page without resetting the scroll. The event is never
     * reported as consumed, because the method only returns false.
     */
    override public fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Log.d(
            TAG,
            "event = " + event + " mPdfRenderer?.pageCount!! = " + mPdfRenderer?.pageCount + " mCurrentPage?.index!! " + mCurrentPage?.index
        )
        if (mCurrentPage != null) {
            if (event != null) {
                if (event!!.action == 0) {

                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (scrollView!!.canScrollVertically(1)) {
                                scrollView?.scrollTo(0, scrollView?.scrollY!! + 100)
                            } else {
                                if (mCurrentPage!!.index < mPdfRenderer!!.pageCount - 1) {
                                    showPage(mCurrentPage!!.index + 1);
                                    scrollView?.scrollY = 0
                                }
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            if (scrollView!!.canScrollVertically(-1)) {
                                scrollView?.scrollTo(0, scrollView?.scrollY!! - 100)
                            } else {
                                if (mCurrentPage!!.index > 0) {
                                    showPage(mCurrentPage!!.index - 1);
                                }
                            }
                        }
                    }
                }
            }
        }

        return false
    }

    companion object {

        private val TAG = BradabexTileViewWithPDF::class.java.simpleName

    }

    internal var pdfFileName: String? = null
    internal var pdfPath: String? = null

    override fun loadView(){
        // pdfPath is set only here, through afterViews, and openRenderer reads it, so loadView
        // must run before activate opens the PDF.
        Log.d(TAG, "loadView")
        afterViews()
    }

    override fun initView(){
        Log.d(TAG, "initView")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        tile: Tile,
        size: Point,
        location: Point
    ) : super(context, tile, size, location)

    internal var uri: Uri? = null
    private var mFileDescriptor: ParcelFileDescriptor? = null
    private var mCurrentPage: PdfRenderer.Page? = null
    private var mPdfRenderer: PdfRenderer? = null
    /**
     * Stays null until the first layout callback in showPage measures the ImageView.
     */
    private var mWidth: Int? = null
    private var root: View? = null
    /**
     * Written by updateUi with the current zero-based page index.
     */
    internal var pageNumber: Int? = 0

    internal fun afterViews() {
        pdfPath = getPdfPath()
    }


    /**
     * Returns null in every branch; the when only returns null earlier for the two article types.
     */
    override fun getSubViews(): Array<TextView>? {
        val childTileViews: Array<TextView>? = null

        when (displayType) {
            DisplayType.ARTICLE_WITH_ICON -> return null
            DisplayType.ARTICLE_WITH_IMAGE -> return null
            else -> {}
        }
        return childTileViews
    }

    private fun displayFromUri(uri: Uri) {
    }


    override fun loadAnimGif(path: String) {
        // Do nothing
    }

    override fun simulateBuyClick(view: View) {
        // Do nothing
    }

}
