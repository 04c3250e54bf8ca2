package com.bradabex.viggoandroidtvlauncher.activity

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.fragment.ForecastTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {
    private var displayNews: Boolean = false

    internal var handler: Handler? = null

    private var isUp: Boolean = true
    internal var flipping: Boolean = false
    internal var tileFromMenuItem: BradabexTileView? = null

    // Closes the open tile fragment or menu tile and restores the home screen views.
    fun goBack() {

        // fragments.last() throws when no fragment is attached, so this method expects at least
        // one to be present.
        Log.d("Back", "run " + supportFragmentManager.fragments.last())
        if (supportFragmentManager.fragments.last() is BaseTileFragment) {
            if (supportFragmentManager.fragments.last() is MessagesTileFragment) {
                findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
            } else if (supportFragmentManager.fragments.last() is ForecastTileTileFragment) {
                Log.d("Back", "is BradabexTileForecast")
                // back() returning true means the forecast fragment handled the key itself, so it
                // stays attached and the home views are left as they are.
                if (((supportFragmentManager.fragments.last()
                            as ForecastTileTileFragment)).back()){
                    return
                }

                findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
            } else {
                findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
                findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
            }
            // The fragment is removed only after the visibility of the home views has been set
            // from its type.
            supportFragmentManager.beginTransaction().remove(supportFragmentManager.fragments.last())
                .commit()
            findViewById<TextView>(R.id.backicon).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
            findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

            // refresh the visible tiles
            val firstVisibleItemPosition =
                (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleItemPosition = (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findLastVisibleItemPosition()

            for (pos in firstVisibleItemPosition..lastVisibleItemPosition) {
                (findViewById<RecyclerView>(R.id.circle_recicler_view).adapter as SampleAdapter).apply {
                    notifyItemChanged(pos)
                }
            }

            // Runs a zero-offset scroll after 100 ms so the layout manager lays the tiles out
            // again. Nothing is posted while handler is null.
            handler?.postDelayed({
                (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
            }, 100)
            return
        }
        // The flipping check comes after the fragment branch, so an open tile fragment is still
        // closed while flipping is true.
        if (flipping) {
            return
        }
        if (tileFromMenuItem != null) {
            // When the detailed weather fragment sits above a forecast menu tile, backReplace()
            // handles the key and the menu tile stays open.
            if (tileFromMenuItem is BradabexTileForecast
                && supportFragmentManager.fragments.last() is DetaledWeatherFragment) {
                (tileFromMenuItem as BradabexTileForecast).backReplace()
                return
            }
            // The pop in this log call has a side effect: it removes a history entry, and the
            // block below pops another. Deleting this line changes how many entries are dropped.
            Log.d(
                "Back",
                "tileFromMenuItem != null " + (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.pop()?.first
            )
            (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.pop().let {
                if (it?.first == 0 && displayNews) {
                    findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                }
            }

            if (tileFromMenuItem!!.tile != null
                && tileFromMenuItem!!.tile?.action?.actionType == Action.ActionType.DISPLAY_MESSAGES
            ) {
                Log.d("Back", "Action.ActionType.DISPLAY_MESSAGES")
            }
            if (tileFromMenuItem!!.tile == null) {
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
            } else if (
                tileFromMenuItem!!.tile?.analytics?.category != "Home" && tileFromMenuItem!!.actionParam != MultilangString(-999998)
            ) {
                findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                if (displayNews) {
                    findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                }
            }
            handler?.postDelayed(beckgroundChangerRunnable, 10)
            findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
            // This reads the tag of the removed view, so it must stay before tileFromMenuItem is
            // set to null.
            if (tileFromMenuItem?.getTag() == "messages") {
                handler?.postDelayed({
                    (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
                }, 100)
            }
            tileFromMenuItem = null
            findViewById<TextView>(R.id.backicon).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
            findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE
            // If position 4 has no tile, every check here passes and the player is hidden. The
            // player resumes only when that tile has a movie action or a non-null actionParam.
            if ((findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view), 4)?.action?.actionType != Action.ActionType.PLAY_MOVIE_REPEATEDLY
                && (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view),
                    4
                )?.action?.actionType != Action.ActionType.PLAY_MOVIE_DIRECTLY
                && (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view),
                    4
                )?.action?.actionType != Action.ActionType.PLAY_MOVIE
                && (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view),
                    4
                )?.action?.actionParam == null
            ) {
                // The layout may have no player_view, or the view may have no player attached yet.
                // In either case the player state is left unchanged.
                if (findViewById<PlayerView>(R.id.player_view) != null
                    && findViewById<PlayerView>(R.id.player_view).player != null
                ) {
                    findViewById<PlayerView>(R.id.player_view).visibility = View.GONE
                    findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                }
            } else {
                if (findViewById<PlayerView>(R.id.player_view) != null
                    && findViewById<PlayerView>(R.id.player_view).player != null
                ) {
                    findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
                    findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = true
                }
            }
            isUp = false
            removePopup()
        } else {
            isUp = false
            removePopup()
            // No tile fragment or menu tile is open, so back moves to the previous screen.
            goBackOneScreen()
        }
        // Both non-returning branches reach this line, so isUp = false and removePopup() run a
        // second time after the menu-tile path.
        isUp = false
        removePopup()
    }

}
