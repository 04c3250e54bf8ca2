/*
 * Starts playback of each new stream URL on the player view. For HOT_FM_PROVIDER it plays through
 * playVLC; for any other provider it first sets the DRM callback and then calls play with an error
 * handler. Every delivered value is logged afterwards, whichever branch ran.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import androidx.lifecycle.Observer
import com.bradabex.viggoandroidtvlauncher.HOT_FM_PROVIDER
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer

class StreamObserver(private val activity: BradabexM3UActivity2) : Observer<String?> {
    override fun onChanged(t: String?) {
        if (activity.provider == HOT_FM_PROVIDER) {
            // t!! throws if a null URL is delivered; the same holds for both play calls on the
            // other branch.
            activity.findViewById<ViewPlayer>(R.id.player_view).playVLC(t!!)
        } else {
            activity.findViewById<ViewPlayer>(R.id.player_view).getDrm = {
                it?.let { factory -> activity.viewModel?.getDrm(factory) }
            }

            // On a playback error the DRM callback is set again and the stream is replayed with the same handler
            var onError: ((Int) -> Unit)? = null
            // onError is declared as a nullable var before being assigned, so the lambda body can
            // refer to itself when passing the handler back to play.
            onError = { _ ->
                activity.findViewById<ViewPlayer>(R.id.player_view).getDrm = {
                    it?.let { factory -> activity.viewModel?.getDrm(factory) }
                }
                activity.findViewById<ViewPlayer>(R.id.player_view).play(t!!, onError)
            }
            activity.findViewById<ViewPlayer>(R.id.player_view).play(t!!, onError)
        }

        Log.e("ANR_CATCHING", "Play stream: $t")
    }

}
