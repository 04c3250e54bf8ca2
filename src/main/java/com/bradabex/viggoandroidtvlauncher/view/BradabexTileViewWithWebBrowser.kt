/*
 * Builds a launcher tile that hosts a WebView, either as a full remote page (IFRAME) or as a local
 * or inline HTML article with an optional buy button. activate() picks the layout from displayType
 * and hands the tile to the app's tile selector, while deactivate() destroys the WebView, drops
 * the purchase receiver and broadcasts a request to activate dynamic content.
 * createWebViewObject() supplies the configured WebView. Its client splits D-pad keys between page
 * scrolling, the buy button and the tile selector, using the shared flags isArrowsOnWebView and
 * isButtonSelected. A buy click registers a receiver, and that receiver hides the button when the
 * purchase broadcast arrives.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.http.SslError
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.utilities.WebViewUtils

import java.text.DecimalFormat

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

import timber.log.Timber

/**
 * Bradabex Tile View with web browser.
 */
class BradabexTileViewWithWebBrowser : BradabexTileView, Dynamic {

    //-----------------------------------------------------------------------------------------------
    //  Presentation
    //-----------------------------------------------------------------------------------------------

    private var myContext: Context? = null

    /**
     * Constructor used when inflating from XML.
     *
     * @param context   Context.
     * @param attrs     Attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.myContext = context
    }

    /**
     * Extended constructor.
     *
     * @param context   Context.
     * @param tile      Tile.
     * @param size      Size.
     * @param location  Location.
     */
    constructor(context: Context, tile: Tile, size: Point, location: Point) : super(context, tile, size, location) {
        this.myContext = context
    }


    //-----------------------------------------------------------------------------------------------
    //  Properties
    //-----------------------------------------------------------------------------------------------

    var buttonView: View? = null
        /**
         * Only this class assigns the buy button. It is set when an article layout is built and
         * cleared by the iframe layout or after a purchase, and a null value sends every remaining
         * key straight to the page.
         */
        private set

    /**
     * Holds the WebView currently attached to this tile. It is replaced on each activate and set
     * to null by releaseWebViewObject after destroy.
     */
    var webView: WebView? = null
        private set(value) {
            field = value
        }

    /**
     * Becomes true once an up/down or page key reaches the page, and false when an up key arrives
     * with the page already at its top. It gates whether later arrow keys scroll the page.
     */
    var isArrowsOnWebView = false

    /**
     * True while the buy button is shown and should take D-pad keys; in that state keys that do
     * not scroll the page go to the tile selector instead.
     */
    private var isButtonSelected = false

    /**
     * Invoked from the iframe key listener with the current WebView, once per back press (on key
     * down only).
     */
    var onBackClicked: ((WebView) -> Unit)? = null

    /**
     * Overlay for the iframe layout; it starts hidden and the chrome client shows it during the
     * middle part of a page load.
     */
    var loadingView: View? = null

    /**
     * Get sub views.
     *
     * @return null, this tile has no sub views to localize
     */
    override fun getSubViews(): Array<TextView>? {
        return getSubViewsForRelease()
    }

    // Hides the buy button once the purchase has gone through.
    private val removeBuyButtonAfterPurchase = object : BroadcastReceiver() {
        // Registered in simulateBuyButtonClick for the remove-buy-button intent. Clearing
        // buttonView after hiding it makes shouldOverrideKeyEvent hand later keys to the page.
        override fun onReceive(context: Context?, intent: Intent?) {
            buttonView?.visibility = View.GONE
            buttonView = null
        }
    }

    /**
     * Public entry that runs the same purchase flow as a click on the buy button.
     */
    override fun simulateBuyClick(view: View) {
        simulateBuyButtonClick(view)
    }


    //-----------------------------------------------------------------------------------------------
    //  Override Implementation
    //-----------------------------------------------------------------------------------------------

    override fun initView() {
        // initView and loadView only log; the actual layout is built when activate() runs.
        Log.d(TAG, "initView")
    }

    override fun loadView() {
        Log.d(TAG, "loadView")
    }







    //-----------------------------------------------------------------------------------------------
    //  Init IFrame
    //-----------------------------------------------------------------------------------------------

    private fun initIFrame() {
        Log.d(TAG, "initIFrame")
        // Clears any previous layout and drops the buy button, since the iframe layout has none;
        // key routing then treats the tile as page-only.
        removeAllViews()
        buttonView = null

        View.inflate(context, R.layout.view_tile_iframe, this)
        // The tile's own params come from the parent class; the local layoutParams below shadows
        // this property and is used only for the overlay views.
        layoutParams = generateTileLayoutParams()
        initTileBackgroundView()

        // Layout params to center no internet screen.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        // Check if we have internet connection.
        val isNetworkAvailable = WebClient.isNetworkConnectionAvailable(context)
        // Offline, only the centered no-internet view is added and no WebView or loading view is
        // created for this activation.
        if (!isNetworkAvailable) {
            val noInternetView = View.inflate(context, R.layout.view_no_internet_connection, null)
            noInternetView.layoutParams = layoutParams
            this.addView(noInternetView)
            return
        }



        // The loading view starts hidden; onProgressChanged in createWebViewObject switches it on
        // and off.
        loadingView = View.inflate(context, R.layout.view_loading, null)
        loadingView?.layoutParams = layoutParams
        loadingView?.visibility = View.GONE
        addView(loadingView)

        // Create web view.
        webView = createWebViewObject()
        // The listener returns true for both down and up back events, so they never reach the
        // parent, but it calls onBackClicked only on key down, so one press triggers one callback.
        webView?.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                    Log.e("NDKJDNK","LKSL back")
                    if (onBackClicked != null){
                        onBackClicked?.invoke(webView!!)
                    }
                }

                return keyCode == KeyEvent.KEYCODE_BACK
            }

        })
        addView(webView)

        // Use given action param as url.
        // NOTE: Localize action param.
        val action = BradabexParamUtils.prepareBradabexText(context, actionParam.getLocalizedText(context!!))!!

        if(!action.contains("getyourguide"))
        {
            webView!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        Log.d(TAG, "action=" + action)

        // add intent params.
        val buId = Preferences.getKeyBid(context!!)
        val roomNumber = Preferences.getKeyRid(context!!)
        Timber.tag("lkbsjkkk").w("buId -> " + buId)
        Timber.tag("lkbsjkkk").w("roomNumber -> " + roomNumber)
        // Ids are appended as query parameters, joined with & when the URL already has a query.
        // For example "p?x=1" with ids 7 and 12 becomes "p?x=1&bu-id=7&room-number=12", while "p"
        // becomes "p?bu-id=7&room-number=12". The affiliation headers go with this request.
        if (!buId.isNullOrBlank() && !roomNumber.isNullOrBlank()){
            // reload url with these values added.
            webView?.loadUrl(action + (if (action.contains("?")) "&" else "?") + "bu-id=" + buId + "&room-number=" + roomNumber, addAffiliationHeaders())
        }
        else {
            // load error html text.
            webView?.loadData("Something went wrong", "text/html; charset=UTF-8", null)
        }

        // Set after the load starts, this plain client replaces the one built in
        // createWebViewObject. As a result the SSL dialog, launchUrl routing and key interception
        // defined there do not run for iframe pages.
        webView!!.webViewClient = object : WebViewClient() {}
    }

    override fun HandleBackPressed(): Boolean {
        // Returns true only when the WebView had history and stepped back one page. It returns
        // false when there is no WebView or no history, so the caller can tell whether back was
        // consumed.
        var Res = false
        if (this.webView != null)
            if (this.webView!!.canGoBack()) {
                this.webView!!.goBack()
                Res = true
            }

        return Res
    }

    //-----------------------------------------------------------------------------------------------
    //  Init Article
    //-----------------------------------------------------------------------------------------------

    private fun initIArticle() {
        Log.d(TAG, "initIArticle")
        removeAllViews()

        // Template type 2 selects the OLED layout and any other value the default one;
        // config.value must already be loaded or this throws.
        val value = DataManager.config.value!!
        when {
            //DEFAULT TEMPLATE
            value.tvTemplateType != 2 -> {
                View.inflate(context, R.layout.view_tile_article, this)
                layoutParams = generateTileLayoutParams()

                // set title text + alignment.
                val llArticleHeader = findViewById<RelativeLayout>(R.id.llArticleHeader)
                // The header is the configured tile height minus 10 px, so a tileHeight of 300
                // gives a 290 px header, and the web view is placed directly below it.
                val height = DataManager.config.value!!.tileHeight - 10
                val width = DataManager.config.value!!.tileWidth
                llArticleHeader.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
                initTileBackgroundView()

                val ivTileImage = findViewById<ImageView>(R.id.ivTileImage)
                // The buy button comes from the inflated article layout and keeps its inflated
                // visibility unless the tile is salable and not yet purchased.
                buttonView = findViewById<View>(R.id.btnBuy)

                // hide image.
                ivTileImage.visibility = View.GONE

                val tvTileTitle = findViewById<BradabexTextView>(R.id.tvTileTitle)
                tvTileTitle.text = this.tileTitle.getLocalizedText(context!!)
                setTextColorForView(tvTileTitle)
                setTextBackgroundColorForView(tvTileTitle)


                // set article content.
                webView = createWebViewObject()
                webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

                val paramsBrowser = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                paramsBrowser.addRule(RelativeLayout.BELOW, R.id.llArticleHeader)

                webView?.layoutParams = paramsBrowser
                addView(webView)
                if (this.tileTextType == BradabexTileView.TextType.HTML_FILEPATH) {
                    webView!!.loadUrl("file://" + this.tileText.getLocalizedText(context!!))
                } else {
                    webView!!.loadData(this.tileText.getLocalizedText(context!!), "text/html; charset=UTF-8", null)
                }

                // The click listener is attached whether or not the button ends up visible.
                buttonView!!.setOnClickListener { v -> simulateBuyButtonClick(v) }
                // Salable, unpurchased tiles show the button with the rent label filled with
                // currency and value formatted by the shared df. The button's progress bar is
                // hidden, and the button is marked selected so the first keys go to the tile
                // selector.
                if (this.isSalable && !this.isPurchased) {
                    buttonView!!.visibility = View.VISIBLE


                    // NOTE: Support local currency and price.
                    val tvOrderMovie = buttonView!!.findViewById<TextView>(R.id.tvOrderMovie)
                    tvOrderMovie.text = String.format(context!!.getString(R.string.movie_rent), this.tile.price.currency, df.format(this.tile.price.value))

                    val pbBtnMovie = buttonView!!.findViewById<ProgressBar>(R.id.pbBtnMovie)
                    pbBtnMovie.visibility = View.GONE

                    isButtonSelected = true
                }
            }
            //OLED TEMPLATE
            else -> {
                // View.inflate with a root returns that root, which is this tile, so the
                // background color covers the whole tile.
                val inflater = View.inflate(context, R.layout.view_tile_article, this)

                inflater.backgroundColor = inflater.resources.getColor(R.color.article_background_color_template2)
                layoutParams = generateTileLayoutParams()

                val llArticleHeader = findViewById<RelativeLayout>(R.id.llArticleHeader)
                val height = DataManager.config.value!!.tileHeight
                val width = DataManager.config.value!!.tileWidth

                val lineHeight = 2

                //HEADER
                var density: Float = (resources.displayMetrics.density)
                // Padding of 90 dp sideways and 40 dp top and bottom, converted to pixels with
                // rounding. At density 2.0, 90*2+0.5 = 180.5 gives 180 px and 40*2+0.5 gives 80
                // px.
                var leftRight: Int = (90 * density + 0.5f).toInt()
                var topBottom: Int = (40 * density + 0.5f).toInt()

                this.setPadding(leftRight, topBottom, leftRight, topBottom)
                this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER

                val ivTileImage = findViewById<ImageView>(R.id.ivTileImage)


                // set title.
                val tvTitle = findViewById<TextView>(R.id.tvTileTitle)
                tvTitle.typeface = Typeface.createFromAsset(context.assets, "fonts/Lato-Bold.ttf")
                tvTitle.textColor = resources.getColor(R.color.article_content_color_template2)


                // A separator lineHeight (2 px) tall, sized from the tile params and placed under
                // the header; its id R.id.title_line is the anchor for the WebView's BELOW rule
                // further down.
                var title_line = View(context)
                val title_line_params = RelativeLayout.LayoutParams(layoutParams.width, lineHeight)
                title_line_params.addRule(RelativeLayout.BELOW, R.id.llArticleHeader)
                title_line_params.setMargins(0, 10, width, 20)
                title_line.layoutParams = title_line_params
                title_line!!.setBackgroundColor(resources.getColor(R.color.article_content_color_template2))
                title_line.id = R.id.title_line
                this.addView(title_line)


                // Runs after the title's first layout pass to clear the image padding, then
                // unregisters itself so it does not fire again on every layout.
                tvTitle.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        ivTileImage.setPadding(0, 0, 0, 0)

                        tvTitle.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })

                //BUTTON
                buttonView = findViewById<View>(R.id.btnBuy)
                ivTileImage.visibility = View.GONE

                // show title.
                val tvTileTitle = findViewById<BradabexTextView>(R.id.tvTileTitle)
                tvTileTitle.text = this.tileTitle.getLocalizedText(context!!)
                setTextColorForView(tvTileTitle)
                setTextBackgroundColorForView(tvTileTitle)



                // set article content.
                webView = createWebViewObject()
                webView!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                val paramsBrowser = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                paramsBrowser.addRule(RelativeLayout.BELOW, R.id.title_line)
                webView!!.layoutParams = paramsBrowser
                addView(webView)



                if (this.tileTextType == BradabexTileView.TextType.HTML_FILEPATH) {
                    webView!!.loadUrl("file://" + this.tileText.getLocalizedText(context!!))
                } else {
                    val source = this.tileText.getLocalizedText(context!!)
                    var cleanSource = source
                    // Every occurrence of that inline declaration is removed, ignoring case,
                    // before loading; the contains check only skips the replace when there is
                    // nothing to remove.
                    if (source.contains("color: #ffffff;", true)){
                        cleanSource = source.replace("color: #ffffff;", "", true)
                    }
                    Log.w("TranslationService", "tileText -> " + this.tileText)
                    Log.w("TranslationService", "localizedText -> " + source)

                    // With a null base URL the WebView uses about:blank as the page base, so
                    // relative links in the markup do not resolve to any server.
                    webView?.loadDataWithBaseURL(null, cleanSource, "text/html; charset=UTF-8",  null, null)
                }

                buttonView!!.setOnClickListener { v ->
                    simulateBuyButtonClick(v)
                }
                if (isSalable && !isPurchased){
                    buttonView!!.visibility = View.VISIBLE

                    // NOTE: Support local currency and price.
                    val tvOrderMovie = buttonView!!.findViewById<TextView>(R.id.tvOrderMovie)
                    tvOrderMovie.text = String.format(context!!.getString(R.string.movie_rent), this.tile.price.currency, df.format(this.tile.price.value))

                    val pbBtnMovie = buttonView!!.findViewById<ProgressBar>(R.id.pbBtnMovie)
                    pbBtnMovie.visibility = View.GONE

                    isButtonSelected = true
                }
            }
        }
    }

    /**
     * The receiver is registered before the confirmation dialog opens, so the broadcast that hides
     * the button cannot arrive before anyone listens; deactivate unregisters it.
     */
    private fun simulateBuyButtonClick(view: View) {
        // Set listener for buy part.
        context.registerReceiver(removeBuyButtonAfterPurchase, IntentFilter(Settings.INTENT_UI_REMOVE_BROWSER_BUY_BUTTON))

        // Show dialog.
        PriceUtilities.showPurchaseConfirmationDialog(context, tile)
    }

    //-----------------------------------------------------------------------------------------------
    //  Methods
    //-----------------------------------------------------------------------------------------------

    // Create web view object.
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun createWebViewObject() : WebView? {
        // Builds a full-size, transparent WebView with JavaScript, DOM storage, zoom and wide
        // viewport enabled, and requests focus so D-pad keys reach it.
        var webView = WebView(context)

        webView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        webView.setBackgroundColor(Color.TRANSPARENT)

        // Set web view settings.
        WebViewUtils.optimizeSettings(webView)
        webView.isScrollbarFadingEnabled = false
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.isFocusable = true
        webView.requestFocus()

        webView?.settings?.setSupportZoom(true)
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true
        // Compatibility mode lets some insecure sub-resources load inside secure pages rather than
        // blocking all of them.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView?.settings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS


        // Use cached content, if the device is currently offline
        if (WebClient.isNetworkConnectionAvailable(context))
            webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        else
            webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        webView?.settings!!.setGeolocationDatabasePath(context.filesDir.path)

        webView?.webViewClient = object : WebViewClient() {

            // Let the user decide whether to continue on an SSL certificate error.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                Log.d(TAG, "SSL Error: " + error)

                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.notification_error_ssl_cert_invalid)
                // proceed loads the page despite the certificate error, while cancel stops that
                // load.
                builder.setPositiveButton("continue") { _, _ -> handler.proceed() }
                builder.setNegativeButton("cancel") { _, _ -> handler.cancel() }
                val dialog = builder.create()
                dialog.show()
            }


            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d("OverrideUrl","111")

                // Every link navigation goes to WebViewUtils.launchUrl. Its true result means the
                // WebView skips the load, and false means it loads the URL itself.
                return WebViewUtils.launchUrl(context, view, url)
            }

            // Intercept key events on the tile's web view and
            // hand the selection over to the tile selector where needed.
            override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
                Log.d(TAG, "shouldOverrideKeyEvent event.getKeyCode(): ${event.keyCode.toString()}")
                // These two gamepad buttons are claimed first, so the page never receives them
                // whatever the other flags hold.
                if (event.keyCode == KeyEvent.KEYCODE_BUTTON_16 || event.keyCode == KeyEvent.KEYCODE_BUTTON_15) {
                    Log.d(TAG, "return11 true")
                    return true
                }

                // Any vertical key marks the page as the scroll target, which enables the two
                // scroll checks below.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || event.keyCode == KeyEvent.KEYCODE_PAGE_UP || event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.keyCode == KeyEvent.KEYCODE_PAGE_DOWN)
                    isArrowsOnWebView = true

                Log.d(TAG, "shouldOverrideKeyEvent isArrowsOnWebView: $isArrowsOnWebView")
                Log.d(TAG, "shouldOverrideKeyEvent key= " + event.keyCode)
                Log.d(TAG, "isArrowsOnWebView= $isArrowsOnWebView")
                Log.d(TAG, "wvBrowser.canScrollVertically(-1) = " + this@BradabexTileViewWithWebBrowser.webView!!.canScrollVertically(-1).toString())
                // While the page can still scroll in the key's direction, the selection border is
                // removed, the button loses selection and the page gets the key to scroll.
                if (isArrowsOnWebView && event.keyCode == KeyEvent.KEYCODE_DPAD_UP && this@BradabexTileViewWithWebBrowser.webView!!.canScrollVertically(-1) == true) {
                    isButtonSelected = false
                    app.tileSelector?.removeBorderOfSeletedView()
                    Log.d(TAG, "return222 super.shouldOverrideKeyEvent(view, event)")
                    return super.shouldOverrideKeyEvent(view, event)
                }
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this@BradabexTileViewWithWebBrowser.webView!!.canScrollVertically(1) == true && isArrowsOnWebView) {
                    isButtonSelected = false
                    app.tileSelector!!.removeBorderOfSeletedView()
                    Log.d(TAG, "return222BBBBBB super.shouldOverrideKeyEvent(view, event)")
                    return super.shouldOverrideKeyEvent(view, event)
                }

                //if control returns to TopBar
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && this@BradabexTileViewWithWebBrowser.webView!!.canScrollVertically(-1) == false) {
                    isArrowsOnWebView = false
                    val selected = buttonView
                    if (selected != null) {
                        if (buttonView!!.visibility == View.VISIBLE) {
                            isButtonSelected = true

                            if (app.tileSelector != null) {
                                app.tileSelector!!.initEmbeded(this@BradabexTileViewWithWebBrowser)
                            }
                        }
                    }
                }

                val value = DataManager.config.value!!
                // In the OLED template a left key is reported to the tile key listener and also
                // passed on to the page.
                if (value.tvTemplateType == 2 && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    onTileKeyEventListener.onTileKeyEvent(event.keyCode)
                    return super.shouldOverrideKeyEvent(view, event)
                }
                // Zoom and rewind/fast-forward keys are consumed after notifying the app through
                // wasZoomDelay.
                if (event.keyCode == KeyEvent.KEYCODE_ZOOM_IN || event.keyCode == KeyEvent.KEYCODE_ZOOM_OUT
                        || event.keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || event.keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    app.wasZoomDelay()
                    Log.d(TAG, "return33 true")
                    return true
                }

                // Final routing sends the key to the page when there is no button. With a button,
                // a selected one passes the key to the selector and consumes it, and otherwise the
                // page gets it. For example, DPAD_UP at the page top with a visible button sets
                // isButtonSelected above, so this branch calls setSelectedView(KEYCODE_DPAD_UP)
                // and returns true.
                if (buttonView == null) {
                    Log.d(TAG, "return55553 super.shouldOverrideKeyEvent(view, event);\t")
                    return super.shouldOverrideKeyEvent(view, event)
                } else {
                    if (isButtonSelected){
                        app.tileSelector?.setSelectedView(event.keyCode)
                        Log.d(TAG, "return6666BBBB  true")
                        return true
                    }
                    else {
                        Log.d(TAG, "return6666  super.shouldOverrideKeyEvent(view, event);\t")
                        return super.shouldOverrideKeyEvent(view, event)
                    }
                }
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The loading view shows only for progress 2 through 69, so 1 or 70 hides it, 35
                // shows it, and 100 at the end of a load hides it.
                if (2 > newProgress || 69 < newProgress){
                    loadingView?.visibility = View.GONE
                } else {
                    loadingView?.visibility = View.VISIBLE
                }

                super.onProgressChanged(view, newProgress)
            }

            // Let the user decide whether the page may use the device location.
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("$origin wants to use your location")
                // The third argument false means the choice is not retained, so the prompt can
                // return for the same origin; backing out of the dialog counts as deny.
                builder.setPositiveButton("allow") { _, _ -> callback.invoke(origin, true, false) }
                builder.setNegativeButton("deny") { _, _ -> callback.invoke(origin, false, false) }
                builder.setOnCancelListener { callback.invoke(origin, false, false) }
                val dialog = builder.create()
                dialog.show()
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                // ignore.
            }
        }

        // Cookies are accepted through the shared CookieManager, which applies to the whole app
        // process and not just this WebView.
        CookieManager.getInstance().setAcceptCookie(true)

        webView?.settings!!.setGeolocationDatabasePath(context.filesDir.path)

        return webView
    }

    /**
     * Child views are cleared first, so the layout is emptied even without a WebView; the WebView
     * is then destroyed and dropped so the next activate builds a fresh one.
     */
    private fun releaseWebViewObject() {
        removeAllViews()
        if (webView == null) return
        webView?.destroy()
        webView = null
    }

    // Adds affiliation headers to the web view request.
    private fun addAffiliationHeaders() : Map<String, String> {
        // A single header whose key and value come from Settings, sent only with the iframe URL
        // load.
        val headers = HashMap<String, String>()
        headers[Settings.HEADER_AFFILIATION_KEY] = Settings.HEADER_AFFILIATION_VALUE
        return headers
    }

    internal fun getSubViewsForRelease(): Array<TextView>? {
        return null
    }

    override fun activate() {
        // Article display types build the article layout, IFRAME builds the web page, and other
        // types build nothing. In every case the tile is then registered with the tile selector,
        // which must not be null.
        when (this.displayType) {
            BradabexTileView.DisplayType.ARTICLE_WITH_ICON, BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE -> {
                this.initIArticle()
            }

            BradabexTileView.DisplayType.IFRAME -> {
                this.initIFrame()
            }

            else -> {
            }
        }
        app.tileSelector!!.initEmbeded(this)
    }

    override fun deactivate() {
        releaseWebViewObject()
        // unregisterReceiver throws when no buy click registered the receiver, so the failure is
        // caught and only printed. The activate-dynamic broadcast is then sent in either case.
        try {
            context.unregisterReceiver(removeBuyButtonAfterPurchase)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.sendBroadcast(Intent(Settings.INTENT_CALL_ACTIVATE_DYNAMIC))
    }

    override fun loadAnimGif(path: String) {
    }

    fun back() {
        // Clicks the first page element carrying that class list through JavaScript; the callback
        // only logs whatever result string comes back.
        webView?.evaluateJavascript("document.getElementsByClassName(\"btn btn-default btn-blue-bordered tv-ctrl\")[0].click()", BackResultCallback())
    }

    fun cancelCart() {
        webView?.evaluateJavascript("document.getElementsByClassName(\"cancel\")[0].click()", CancelCartResultCallback())
    }

    /**
     * Runs caller-supplied script in the page. The callback only logs the result, under a separate
     * tag depending on whether it is empty.
     */
    fun cancel(request: String) {
        webView?.evaluateJavascript(request, CancelResultCallback(request))
    }

    private class BackResultCallback : ValueCallback<String?> {
        override fun onReceiveValue(value: String?) {
            Timber.tag("bradabex-back").w("value :%s", value)

        }
    }

    private class CancelCartResultCallback : ValueCallback<String?> {
        override fun onReceiveValue(value: String?) {
            Timber.tag("bradabex-cancel-cart").w("value :%s", value)
        }
    }

    private class CancelResultCallback(private val request: String) : ValueCallback<String?> {

        override fun onReceiveValue(value: String?) {
            // Null and empty results go to one log tag, and any other value goes to the api tag.
            if (value.isNullOrEmpty()) {
                Timber.tag("bradabex-cancel").w("value: %s", value)
            } else {
                Timber.tag("bradabex-cancel-api").w("value: %s", value)
            }
        }
    }

    companion object {
        val TAG = BradabexTileViewWithWebBrowser::class.java.simpleName

        /**
         * One price format shared by all instances of this tile, used for the rent label on the
         * buy button.
         */
        internal var df: DecimalFormat = PriceUtilities.getPriceFormat()

        private val MAC_ADDRESS = "02:00:00:00:00:01"
        private val EXAMPLE_MAC_ADDRESS = "02:00:00:00:00:02"
        private val FEEDBACK_BASE_URL = "https://backend.tvservice.example/api/2.0/stb/feedback/"
    }

}
