/*
 * Scales RecyclerView tiles to highlight the item at the center of a LinearLayoutManager.
 * Horizontal scrolls shrink the current center view and, through one Handler, schedule a scan 100
 * ms later that enlarges whichever child sits at the layout's middle. Vertical scrolls enlarge the
 * middle laid-out child at once and reset its neighbours. When scrolling goes idle, the background
 * runnable given to the constructor is posted after 500 ms, and each repost cancels the previous
 * one. Sizes are multiples of TViiiiApplication.scale.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Tile

class CustomLayoutManager : LinearLayoutManager {
    private var isCenterBig: Boolean = false
    private val mShrinkAmount = 0.95f
    private val mShrinkDistance = 0.9f
    var centerView: View? = null
    private var centerChanger: Runnable? = null
    private var bGChanger: Runnable? = null
    private var backgroundChanger: Runnable? = null

    private val handler = Handler()
    var myRecyclerView: RecyclerView? = null
    var app: TViiiiApplication? = null

    constructor(context: Context?) : super(context) {}
    /**
     * Only this constructor sets the RecyclerView and the background runnable; with the others,
     * whole child views are scaled and nothing is posted on idle. The cast throws if the
     * application is not a TViiiiApplication.
     */
    constructor(
        context: Context?,
        orientation: Int,
        reverseLayout: Boolean,
        recycler: RecyclerView,
        backgroundChanger: Runnable
    ) : super(context, orientation, reverseLayout) {
        myRecyclerView = recycler
        app = context?.applicationContext as TViiiiApplication
        this.backgroundChanger = backgroundChanger
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        // childCount / 2 is integer division, so the rounding changes nothing: with 5 children,
        // index 2 is enlarged and indices 1 and 3 are reset; missing neighbours come back null and
        // are skipped.
        if (orientation == VERTICAL) {
            var middleView: View? =
                getChildAt(Math.round((childCount / 2).toDouble()).toInt())
            var middleViewLeft: View? =
                getChildAt(Math.round((childCount / 2).toDouble()).toInt() - 1)
            var middleViewRight: View? =
                getChildAt(Math.round((childCount / 2).toDouble()).toInt() + 1)
            makeElementSmall(middleViewLeft)
            makeElementBig(middleView)
            makeElementSmall(middleViewRight)
            return super.scrollVerticallyBy(dy, recycler, state)
        } else {
            // No vertical scroll is consumed in horizontal orientation.
            return 0
        }

    }

    override fun onScrollStateChanged(state: Int) {
        Log.d(TAG, "scroll state = $state")
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            Log.d(TAG, "scroll state = SCROLL_STATE_IDLE $state")
            // Cancelling before reposting means the background change runs 500 ms after the latest
            // idle state.
            if (bGChanger != null) handler.removeCallbacks(bGChanger!!)
            bGChanger = backgroundChanger
            if (bGChanger != null)
                bGChanger?.let { handler.postDelayed(it, 500) }
        }
        super.onScrollStateChanged(state)
    }

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        Log.d(TAG, "recycler = $recycler state = $state  widthSpec = $widthSpec  heightSpec = $heightSpec")

        super.onMeasure(recycler, state, widthSpec, heightSpec)
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        val orientation = orientation
        val newest = findLastVisibleItemPosition()
        val oldest = findFirstVisibleItemPosition()
        if (orientation == HORIZONTAL) {
            // Steps of 1 to 3 pixels keep the current center; other steps shrink it and restart
            // the 100 ms timer, so the enlarging scan follows the latest such step.
            if (Math.abs(dx) > 3 || Math.abs(dx) == 0) {
                makeElementSmall(centerView)
                if (centerChanger != null)
                    handler.removeCallbacks(centerChanger!!)
                centerChanger = delayedCenterBigRunnable
                if (centerChanger != null)
                    centerChanger?.let { handler.postDelayed(it, 100) }

            }
            return super.scrollHorizontallyBy(dx, recycler, state)
        } else {
            return 0
        }
    }

    // Enlarges the child whose horizontal center lies within half its width of the layout's center.
    private val delayedCenterBigRunnable: Runnable = object : Runnable {
        override fun run() {
            val rvCenterX = width / 2.toFloat()
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val childCenterX = (getDecoratedRight(child!!) + getDecoratedLeft(child)) / 2f
                // Half the decorated width, truncated. For example, a width of 1000 puts the
                // center at 500; a child spanning 420 to 580 has center 500 and half-width 80, so
                // distance 0 < 80 makes it the center view.
                val decoratedChildWidth = (getDecoratedRight(child) - getDecoratedLeft(child)) / 2
                var distanceFromCenter = Math.abs(rvCenterX - childCenterX)
                if (distanceFromCenter < decoratedChildWidth) {
                    centerView = child
                    makeElementBig(centerView)
                }
            }
        }
    }

    /**
     * Scales an inner view for the two known holder types; other holders, or a missing
     * RecyclerView, get the child itself.
     */
    private fun getTileViewToAnimate(tileView:View):View{
        var retView = tileView
        var  viewholder: RecyclerView.ViewHolder?
        if( myRecyclerView != null
        ){
             viewholder = myRecyclerView!!.getChildViewHolder(tileView);

        if (viewholder is SampleAdapter.ViewHolderIcon) {
            retView =
                retView.findViewById<LinearLayout>(R.id.itemLin)
        } else if (viewholder is SampleAdapter.ViewHolderImage) {
            retView =
                retView.findViewById<ImageView>(R.id.item_with_image_iv)
        }}
        return retView
    }
    private fun scaleUpDownTileView(view: View?, scale:Float){
        if ( view != null ){
          try{
              var v:View =getTileViewToAnimate(view)

            // The pivot sits at the horizontal middle and bottom edge, so the tile grows upward;
            // exceptions from the lookup or the animation are printed and the scale is left
            // unchanged.
            v?.pivotX = v?.width?.div(2)!!.toFloat()
            v?.pivotY = v?.height!!.toFloat()
            v?.animate()
                ?.scaleY(scale)
                ?.scaleX(scale)
                ?.setDuration(200)
                ?.start();
          } catch (e:Exception){
              e.printStackTrace()
          }
        }
    }
    fun makeElementBig(view: View?) {
        // With scale 1.0 the tile animates to 129% size; makeElementSmall returns it to exactly
        // the scale.
        val coeff = 1.29f
        scaleUpDownTileView(view,coeff* TViiiiApplication.scale.toFloat())
    }

    private fun makeElementSmall(view: View?) {
        val coeff = 1.0f
        scaleUpDownTileView(view,coeff* TViiiiApplication.scale.toFloat())
    }

    fun removeCallbacks() {
        if (bGChanger != null && handler != null)
            // Cancels a background change still waiting after the last idle state.
            handler.removeCallbacks(bGChanger!!)
    }

    fun findTileByPosition(recycler:RecyclerView,position: Int): Tile? {
        // Null unless the position is currently laid out.
        var child = findViewByPosition(position)
        var tile: Tile? = null
        if ( child != null
        ){
            var  viewholder: RecyclerView.ViewHolder? =recycler!!.getChildViewHolder(child)
            var v:View? = null

            if (viewholder is SampleAdapter.ViewHolderIcon) {
                v =
                    child.findViewById<View>(R.id.img_iv)
            } else if (viewholder is SampleAdapter.ViewHolderImage) {
                v =
                    child.findViewById<View>(R.id.item_with_image_iv)
            }
            if (v != null )
            // The inner view's tag must be an Int, otherwise the cast throws; it keys
            // DataManager's tiles map.
            tile = DataManager.config.value?.tiles?.get(v?.tag as Int)
        }
        return tile
    }

    companion object {
        const val TAG = "CustomLayoutManager"
    }
}
