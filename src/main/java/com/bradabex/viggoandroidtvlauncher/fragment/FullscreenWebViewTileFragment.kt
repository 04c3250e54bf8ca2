/*
 * Shows one web page full screen in a WebView, using the fragment's "url" argument, and keeps the
 * screen on while it is shown. onViewCreated starts the load, then sets up the WebView's settings,
 * clients and key handling. A chrome client hides the progress bar once loading nears completion.
 * The back key steps through the page history first and pops the fragment off the back stack when
 * no history is left.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.bradabex.viggoandroidtvlauncher.R

class FullscreenWebViewTileFragment: BaseTileFragment() {
    override fun getResId(): Int {
        return R.layout.fragment_webview_fullscreen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The flag goes on the host activity's window, not on this fragment's view.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val url = arguments?.getString("url")
        // With no "url" argument nothing is loaded and the WebView stays empty.
        if (url != null) {
            view.findViewById<WebView>(R.id.content_view).loadUrl(url)
        }
        view.findViewById<WebView>(R.id.content_view).apply {

            settings.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = false
                useWideViewPort = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                domStorageEnabled = true
            }
            setInitialScale(100)
            // Returning the default false keeps link navigation inside this WebView instead of
            // passing it to another app.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            webChromeClient = object : WebChromeClient() {

                override fun onProgressChanged(view: WebView, newProgress: Int) {

                    // The bar shows while progress is 80 or less and hides above that: at 80 it
                    // shows, at 81 it hides.
                    requireView().findViewById<ProgressBar?>(R.id.progress_bar)?.isVisible =
                         !(newProgress > 80)
                    super.onProgressChanged(view, newProgress)
                }
            }
        }


        requireView().findViewById<WebView>(R.id.content_view).setOnKeyListener(object: View.OnKeyListener {

            override fun onKey(v: View?, keyCode:Int, event:KeyEvent): Boolean {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    when (keyCode) {

                        // With history, go back and consume the key; without history, pop this
                        // fragment and return false so the event keeps going.
                        KeyEvent.KEYCODE_BACK -> if (requireView().findViewById<WebView>(R.id.content_view).canGoBack()) {
                            requireView().findViewById<WebView>(R.id.content_view).goBack()
                            return true // prevent going back to default call
                        }else{
                            activity?.apply {
                                supportFragmentManager.popBackStack()
                            }
                        }
                    }

                }
                // Key-up events and every other key are not consumed.
                return false
            }
        })
    }


    override fun onStop() {

        super.onStop()

    }

    override fun onDestroy() {

        super.onDestroy()

    }
}
