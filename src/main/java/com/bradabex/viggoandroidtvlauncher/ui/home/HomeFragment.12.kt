package com.bradabex.viggoandroidtvlauncher.ui.home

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
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.fragment.ForecastTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.ECommerceFragment
import com.bradabex.viggoandroidtvlauncher.ui.flights.FlightsFragment
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment : BaseFragment<MainViewModel>() {

    var handler: Handler? = null
    var tileFromMenuItem: BradabexTileView? = null
    var flipping: Boolean = false

    private var isUp = true
    private var displayNews = false

    fun goBack() {
        Log.d("Back", "run ${childFragmentManager.fragments.lastOrNull()}")
        // The top child fragment must be a BaseTileFragment to enter this branch. The branch
        // always ends at the return below, so the flipping, tile and popup steps further down
        // never run for it.
        if (childFragmentManager.fragments.lastOrNull() is BaseTileFragment) {
            if (childFragmentManager.fragments.lastOrNull() is FlightsFragment) {
                requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE

                tileFromMenuItem = null
            } else
                if (childFragmentManager.fragments.lastOrNull() is ECommerceFragment) {
                    // While ECommerceFragment is not on its parent screen, back returns here with
                    // the fragment kept and the chrome unchanged.
                    if ((childFragmentManager.fragments.lastOrNull() as ECommerceFragment).isCurrentFragmentParent()) {
                        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE

                        tileFromMenuItem = null
                    } else return
                } else if (childFragmentManager.fragments.lastOrNull() is MessagesTileFragment) {
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                } else if (childFragmentManager.fragments.lastOrNull() is ForecastTileTileFragment) {
                    Log.d("Back", "is BradabexTileForecast")
                    // If back() returns true, the forecast fragment has handled back itself, so
                    // nothing is removed and no views change.
                    if ((childFragmentManager.fragments.lastOrNull() as ForecastTileTileFragment).back()) {
                        return
                    }
					else {
                        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                    }
            } else {
                requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
                requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE

            }
            // Only the topmost child is removed. commit() is asynchronous, so the fragment stays
            // in the list until the transaction runs.
            childFragmentManager.fragments.lastOrNull()?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
            requireView().findViewById<TextView>(R.id.backicon).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

            val manager = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager
            val firstIndex = manager.findFirstVisibleItemPosition()
            val lastIndex = manager.findLastVisibleItemPosition()

            // Only the visible rows are rebound, so they redraw once the tile fragment is gone.
            for (i in firstIndex..lastIndex) {
                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).adapter as SampleAdapter).notifyItemChanged(i)
            }
            // This zero-pixel scroll is posted 100 ms later so it runs after the rebinds. If
            // handler is null, the scroll is skipped.
            handler?.postDelayed({
                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
            }, 100)
            return
        }

        // While flipping is true, back does nothing here, not even removePopup().
        if (!flipping) {
            if (tileFromMenuItem != null) {
				// With the detailed weather fragment open over a forecast tile, only that detail
				// is replaced, and the tile stays as tileFromMenuItem.
				if (tileFromMenuItem is BradabexTileForecast && childFragmentManager.fragments.lastOrNull() is DetaledWeatherFragment) {
                    (tileFromMenuItem as BradabexTileForecast).backReplace()
                    return
                }
                // This log call runs pop(), and the block below runs pop() again, so this path
                // pops the history twice.
                Log.d("Back", "tileFromMenuItem != null " + (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.pop()?.first)


                (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.let { pair ->
                    val valNews = pair.pop()
                    if (valNews != null) {
                        // News comes back only when the popped entry's first value is 0 and
                        // displayNews is set.
                        if (valNews.first == 0) {
                            if (displayNews)
                                requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                        }
                    }
                }



                if (tileFromMenuItem!!.tile != null) {
                    if (tileFromMenuItem!!.tile?.action?.actionType == Action.ActionType.DISPLAY_MESSAGES) {
                        Log.d("Back", "Action.ActionType.DISPLAY_MESSAGES")
                    }
                    // Home tiles and the -999998 placeholder parameter bring back the home helper
                    if (tileFromMenuItem!!.tile?.analytics?.category == "Home" || tileFromMenuItem!!.actionParam == MultilangString(-999998)) {
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                        if (displayNews)
                            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                }
                handler?.postDelayed(beckgroundChangerRunnable, 10)
                requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)



                // The tag is read before tileFromMenuItem is cleared below, so these two steps
                // must stay in this order.
                if (tileFromMenuItem?.tag == "messages"){
                    handler?.postDelayed({
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
                    }, 100)
                }

                // Cleared only after the view removal and the tag check, which both need it.
                tileFromMenuItem = null
                requireView().findViewById<TextView>(R.id.backicon).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
                requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

                // The background video keeps playing only while the centre tile plays a movie or carries a parameter
                if (!((requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_REPEATEDLY ||
                                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY ||
                                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE ||
                                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionParam != null))
                    // Nothing is hidden or paused unless the PlayerView exists and has a player
                    // attached.
                    if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                        requireView().findViewById<PlayerView>(R.id.player_view).visibility = View.GONE
                        requireView().findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                    }

                // This test is the exact negation of the one above, so only one of the two blocks
                // runs. The player ends up hidden and paused, or shown and playing.
                if ((requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_REPEATEDLY ||
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY ||
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE ||
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.let { it.action?.actionParam } != null) {
                    if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                        requireView().findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
                        requireView().findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = true
                    }
                }

                // These two steps repeat after the if/else, so both branches end with isUp false
                // and the popup removed.
                isUp = false
                removePopup()
            } else {
                isUp = false
                removePopup()
                goBackOneScreen()
            }
            isUp = false
            removePopup()
        }
    }
}
