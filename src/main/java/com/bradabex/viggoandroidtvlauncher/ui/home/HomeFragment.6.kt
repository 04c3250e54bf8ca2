package com.bradabex.viggoandroidtvlauncher.ui.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.`object`.Location
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.dpToPx
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import java.util.Locale

class HomeFragment : BaseFragment<MainViewModel>() {

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    private var accessibilityDialog: AlertDialog? = null
    private val linearSnapHelper = LinearSnapHelper()
    var handler: Handler? = null

    /**
     * The dialog is shown before it is returned and cannot be cancelled, so the caller must
     * dismiss it.
     */
    private fun createLoadingDialog(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(R.layout.progress)
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialog.apply { show() }
        return dialog
    }

    private fun createNewMessageDialog(count: Int): AlertDialog {
        val spannedTitle = Html.fromHtml(
            StringManager.getLocalizedValue(resources.getString(R.string.new_messages), requireContext())
        )
        // The message reads "you have", then the count, then the localized new-messages text in
        // lower case.
        val spanned = Html.fromHtml(
            StringBuilder().append(StringManager.getLocalizedValue(resources.getString(R.string.you_have), requireContext())).append(' ').append(count).append(' ')
                .append(
                    StringManager.getLocalizedValue(resources.getString(R.string.new_messages), requireContext()).lowercase(Locale.getDefault())
                ).toString()
        )
        val btnOkText =  StringManager.getLocalizedValue(resources.getString(R.string.ok), requireContext())
        val messagesDialog: AlertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom1)
            .setCancelable(false)
            .setTitle(spannedTitle)
            .setMessage(spanned)
            .setPositiveButton(btnOkText) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.create()
        return messagesDialog
    }

    private fun createAccessibilityDialog(view: View?): AlertDialog {
        val alertDialog: AlertDialog = AlertDialog.Builder(requireContext(),R.style.AlertDialogCustom1)
            .setCancelable(false)
            .setIcon(R.drawable.ic_accessibility)
            .setTitle("Start Accessibility Service?")
            .setMessage(
                "Please go to Settings > Device Preferences > Accessibility and enable Bradabex Hospitality Launcher for easy navigation and full functionality"
            )
            .setPositiveButton(
                "OK",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        accessibilityDialog?.dismiss()
                        // The preference is written before the system settings screen opens.
                        Preferences.setAccessibilityEnabled(requireContext(), true)
                        val mIntent = Intent(Settings.ACTION_SETTINGS)
                        startActivity(mIntent)
                        // A non-null view must be a child of circle_recicler_view held by a
                        // ViewHolderIcon, or the cast throws. Its checkbox icon shows the stored
                        // choice.
                        if (view != null) {
                            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(
                                view
                            ) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                R.drawable.ic_circle_checkbox_chacked
                            )
                        } else {
                            // With no view, the dialog came from the proceed flow, so the flow
                            // continues whichever button was chosen.
                            viewModel.onProceed.call()
                        }
                        Log.d("NDKJNDKJD", "HOUDHDUH " + Preferences.getAccessibilityEnabled(requireContext()));
                    }
                })
            .setNegativeButton(
                "CANCEL",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        accessibilityDialog?.dismiss()
                        // Cancel stores false but does not open settings.
                        Preferences.setAccessibilityEnabled(requireContext(), false)
                        if (view != null) {
                            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(
                                view
                            ) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                R.drawable.ic_circle_checkbox_unchacked
                            )
                        } else {
                            viewModel.onProceed.call()
                        }
                        Log.d("NDKJNDKJD", "HOUDHDUH " + Preferences.getAccessibilityEnabled(requireContext()));
                    }
                }).create()
        // The dialog buttons exist only after show(), so they are styled here. Focus goes to OK so
        // a remote's D-pad starts on it.
        alertDialog.setOnShowListener(object : DialogInterface.OnShowListener{
            override fun onShow(alertDialog:DialogInterface ) {
                val positiveButton: Button = (alertDialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.setBackgroundResource(R.drawable.bg_txt_accessibility_dialog)
                positiveButton.setLayoutParams(LinearLayout.LayoutParams(
                    dpToPx(80, requireContext()), dpToPx(40, requireContext())))
                positiveButton.requestFocus()
                val negativeButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton.setBackgroundResource(R.drawable.bg_txt_accessibility_dialog)
                negativeButton.setLayoutParams(LinearLayout.LayoutParams(
                    dpToPx(80, requireContext()), dpToPx(40, requireContext())))
            } })
        return alertDialog
    }

    fun updateMenuList(needHistory: Boolean,tiles: List<Tile>, screenId: Int) {
        try {
            val sampleAdapter = SampleAdapter(tiles, requireContext())
            // The background is hidden at once, and the click action follows 200 ms later.
            sampleAdapter.setOnClick { view, position, viewType ->
                val handler = Handler()
                requireView().findViewById<View>(R.id.background).visibility = View.INVISIBLE
                handler.postDelayed({
                    viewModel.checkClickedItemTypeAndAct(view, position, viewType)
                }, 200)
            }
            val recyclerView = requireView().findViewById<View>(R.id.circle_recicler_view) as RecyclerView
            recyclerView.adapter = sampleAdapter
            var centerId: List<Location>? = null
            var centerTileId:Int? = null
            DataManager.getConfig().value?.let {
                // Locations are ordered by scrollIndex, and the first one's tile is taken as the
                // center. An empty list throws here and ends in the catch.
                centerId = it.screens?.get(screenId)?.locations?.sortedWith(compareBy { location -> location.scrollIndex })
                centerTileId = centerId?.get(0)?.tileId
            }
            var iter = 0
            // This throws if the config, the screen or its locations are null. The catch below
            // absorbs it, leaving the new adapter attached but no scroll done.
            for (a in centerId!!){
                Log.d("mscroll","sortedLoc = ${a.scrollIndex}")
            }
            Log.d("mscroll","centerid= $centerTileId")
            // If no tile id matches, iter stays 0. If several match, the last one wins.
            for (i in 0 until tiles.size) {
                Log.d("mscroll","mImgList.id = ${tiles[i]?.id}")
                if (tiles[i]?.id == centerTileId){
                    iter = i
                    Log.d("mscroll","iter = $iter")
                }
            }

            // Attaching again to the same RecyclerView leaves the helper as it is, so repeated
            // calls are harmless.
            linearSnapHelper.attachToRecyclerView(requireView().findViewById<View>(R.id.circle_recicler_view) as RecyclerView)
            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.adapter?.let {
                // middle position of the adapter; aligned down to a multiple of the tile count below
                var it = Math.round(it.itemCount.toFloat() / 2.toFloat())
                Log.d(TAG, "recyclerView?.adapter?.itemCount?.div(2) = ${requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.adapter?.itemCount?.div(2)}, will scroll to $it")
                // Under seven tiles the position is a plain tile index, with no alignment or
                // offset.
                if(tiles.size < 7) {
                    if (needHistory) {
                        ScreensManager.getScreenHistory().value?.pop()
                            ?.second?.let {
                            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                                .scrollToPosition(it)
                        }
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                            .scrollToPosition(iter)
                    }
                }
                else {
                    // With seven or more tiles, one history entry is always dropped first. When
                    // needHistory is set, a second pop then supplies the scroll position, so these
                    // two pops must stay in this order.
                    ScreensManager.getScreenHistory().value?.pop()
                    if (needHistory) {
                        ScreensManager.getScreenHistory().value?.pop()
                            ?.second?.let {
                            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                                .scrollToPosition(it)
                        }
                    } else {
                        // Lands on a copy of the center tile near the middle of the adapter. The
                        // middle index is rounded down to a multiple of the tile count so it falls
                        // on tile 0, then shifted by iter - 3. With 1000 items, 8 tiles and iter
                        // 5, the middle 500 aligns to 496, and 496 + 2 gives 498.
                        requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(
                            ((it - (it % tiles.size)) +
                                    ((iter - 3))))
                        Log.d("mscroll", "it-(it.rem(mImgListFiles.size)) = ${it - (it % tiles.size)} (edition-3) = ${iter - 3}")
                    }
                }
                // If handler is null, neither the zero-distance layout nudge nor the background
                // runnable ever runs.
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.layoutManager
                        if (layoutManager is CustomLayoutManager) {
                            layoutManager.scrollHorizontallyBy(0, null, null)
                        }
                    }
                }, 10)

                handler?.postDelayed(beckgroundChangerRunnable,10)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
