package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import java.util.Locale

class HomeFragment : BaseFragment<MainViewModel>() {

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    /**
     * Must run only while the fragment has a view, because every lookup uses view!! and throws
     * otherwise. Each label is taken from a string resource and passed through StringManager with
     * the current context.
     */
    private fun fillInViews() {
        val sl = StringManager
        val res = view!!.findViewById<TextView>(R.id.backicon)
        // The back label keeps its case and gets a "< " prefix. The other labels are uppercased.
        res.text = "< " + sl.getLocalizedValue(this.resources.getString(R.string.back), requireContext())

        // The left and right scroll labels show the same text.
        val vsl = view!!.findViewById<TextView>(R.id.text_view_scroll_left)
        // Uppercasing uses the device locale, so casing rules vary by language.
        vsl.text = sl.getLocalizedValue(
                this.resources.getString(R.string.scroll),
                requireContext()
            ).uppercase(Locale.getDefault())

        val vsr = view!!.findViewById<TextView>(R.id.text_view_scroll_right)
        vsr.text = sl.getLocalizedValue(
                this.resources.getString(R.string.scroll),
                requireContext()
            ).uppercase(Locale.getDefault())

        val vtop = view!!.findViewById<TextView>(R.id.text_view_scroll_top)
        vtop.text =
            sl.getLocalizedValue(
                this.resources.getString(R.string.open_for_main_activity),
                requireContext()
            ).uppercase(Locale.getDefault())

        val vbottom = view!!.findViewById<TextView>(R.id.text_view_scroll_bottom)
        vbottom.text = sl.getLocalizedValue(
            this.resources.getString(R.string.back_for_main_activity),
            requireContext()
        ).uppercase(Locale.getDefault())

        val tv = view!!.findViewById<TextView>(R.id.textView)
        tv.text = sl.getLocalizedValue(
            this.resources.getString(R.string.to_use_menu_scroll),
            requireContext()
        ).uppercase(Locale.getDefault())

        val tv2 = view!!.findViewById<TextView>(R.id.textView2)
        tv2.text = sl.getLocalizedValue(
            this.resources.getString(R.string.open_for_textview),
            requireContext()
        ).uppercase(Locale.getDefault())

        val tv3 = view!!.findViewById<TextView>(R.id.textView3)
        tv3.text = sl.getLocalizedValue(
            this.resources.getString(R.string.back_for_textview),
            requireContext()
        ).uppercase(Locale.getDefault())
    }

    private fun setScale() {
        Log.d(TAG, "setScale()")
        val screenWidth = TileUtils.getScreenWidth(requireContext().applicationContext)
        Log.d(TAG, "ScreenW = $screenWidth")
        // scale for different resolutions
        // 1920 is reference screen width
        val scale = screenWidth.toDouble() / 1920
        Log.d(TAG, "scale = $scale")
        // A 1280-px-wide screen gives about 0.667 and 3840 gives 2.0. The value is stored on the
        // application, not on this fragment.
        TViiiiApplication.setScale(scale)
    }

    /**
     * Takes a View visibility constant. It changes only the arrows, the top and bottom hints and
     * the side panels, and leaves the back label and the three text views alone.
     */
    internal fun setNavElementsVisibility(visibility: Int) {
        view!!.findViewById<ImageView>(R.id.halp_arrow_up).visibility = visibility
        view!!.findViewById<TextView>(R.id.text_view_scroll_top).visibility = visibility
        view!!.findViewById<ImageView>(R.id.halp_arrow_down).visibility = visibility
        view!!.findViewById<TextView>(R.id.text_view_scroll_bottom).visibility = visibility
        view!!.findViewById<ConstraintLayout>(R.id.left).visibility = visibility
        view!!.findViewById<ConstraintLayout>(R.id.right).visibility = visibility
    }
}
