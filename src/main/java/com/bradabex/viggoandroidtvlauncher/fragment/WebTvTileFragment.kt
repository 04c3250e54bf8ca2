/*
 * Fills a split player layout as soon as the view is created. Two WebViews, one beside the player
 * and one below it, each load a fixed page, and a ViewPlayer starts playing a fixed stream
 * address.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer

class WebTvTileFragment: BaseTileFragment() {
    override fun getResId(): Int {
        return R.layout.fragment_webview_player
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<WebView>(R.id.side_view).loadUrl("https://media.example/sample-videos")

        requireView().findViewById<WebView>(R.id.bottom_view).loadUrl("https://stackoverflow.com/questions/2906582/how-to-create-an-html-button-that-acts-like-a-link")
        // The stream address is an m3u8 playlist passed straight to ViewPlayer.play.
        requireView().findViewById<ViewPlayer>(R.id.video_view)
            .play(
                "https://bitdash-a.akamaihd.net/content/MI201109210084_1/m3u8s/f08e80da-bf1d-4e3d-8899-f0f6155f6efa.m3u8")
    }
}
