package com.bradabex.viggoandroidtvlauncher.ui.home

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexHomeActivity
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.service.BradabexAccessibilityService
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

import java.io.File

import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.textColor

class HomeFragment : BaseFragment<MainViewModel>() {
    private var displayTime = false
    private var displayWelcome = false
    private var displayWeather = false
    private var displayNews = false

    private var accessibilityDialog: AlertDialog? = null
    private lateinit var app: TViiiiApplication

    var tileFromMenuItem: BradabexTileView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the display awake for as long as this window is shown, so the launcher screen does
        // not dim or sleep.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setNavElementsVisibility(View.GONE)

        fillInViews()

        viewModel.onProceed.observe(viewLifecycleOwner, ProceedObserver())

        activity?.registerReceiver(broadcastReceiverNetflix, IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST"))
        // Without a loaded config, the home activity is started again. Setup below still runs,
        // with every display flag left at its default of false.
        if (DataManager.config.value == null)
            startActivity(Intent(context, BradabexHomeActivity::class.java))


        Log.d(TAG, "onCreate")

        // Each flag keeps its current value (false at first) when the config or the view model
        // value is null.
        displayNews = viewModel?.config?.value?.isDisplayNews ?: displayNews
        displayTime = viewModel?.config?.value?.isDisplayTime ?: displayTime
        displayWeather = viewModel?.config?.value?.isDisplayWeather ?: displayWeather
        displayWelcome = viewModel?.config?.value?.isDisplayWelcome ?: displayWelcome


        app = requireContext().applicationContext as TViiiiApplication


        // Assigned here, so reading the lateinit handler before onViewCreated throws
        // UninitializedPropertyAccessException.
        handler = Handler()

        viewModel?.screenHistory?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The home view is taken to be showing when the top history entry has id 0 or
                // there is no entry. Then the menu helper is shown and the down indicator hidden;
                // any other id does the reverse.
                if (it.pop()?.first == 0 || it.pop()?.first == null) {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.GONE


                    if (displayNews) {
                        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility =
                            View.VISIBLE

                    }
                } else {
                    Log.d("ScreenManager", "it.pop()?.first")
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.VISIBLE


                }
            }
            Log.d("ScreenManager", "history " + it?.pop()?.first + "  size " + it?.size())

        })


        setScale()


        // Times ScaleViews for the log only; the measured value is not used otherwise.
        val time1 = System.currentTimeMillis()
        ViewUtils.ScaleViews(
            requireContext(),
            requireView().findViewById<ConstraintLayout>(R.id.masterlinlayout),
            TViiiiApplication.scale
        )
        val time2 = System.currentTimeMillis()


        val diff: Long = time2 - time1
        Log.d(TAG, "time for scale $diff milliseconds")
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
        // Sizes come from design pixels times the scale. At scale 1.5 the height is 285 * 1.5 =
        // 427 px. On a 1920 px wide screen the width is 1920 - 405 = 1515 px.
        layoutManager.layoutParams.height = ((285 * TViiiiApplication.scale).toInt())
        layoutManager.layoutParams.width =
            (TileUtils.getScreenWidth(layoutManager.context) - (270 * TViiiiApplication.scale).toInt())

        if (displayNews) {
            viewModel?.news?.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    // The news view is deactivated before the new list is passed in, so only the
                    // latest list is active.
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news)
                        .deactivate()
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news)
                        .activate(it)
                }

            })
        }

        if (displayWeather) {
            viewModel?.weather?.observe(viewLifecycleOwner, Observer { weatherObject ->
                weatherObject?.let {
                    Log.d(TAG, "weatherObject != null")
                    requireView().findViewById<ImageView>(R.id.cloud).visibility = View.VISIBLE
                    requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility =
                        View.VISIBLE
                    val weatherIconResourceId = WeatherUtils.getWeatherIcon(it.condition)
                    // An id of 0 or less means no icon for this condition, so the cloud image is
                    // hidden rather than left stale.
                    if (weatherIconResourceId > 0) {
                        Log.d(TAG, "weatherIconResourceId > 0")
                        ContextCompat.getDrawable(requireContext(), weatherIconResourceId)
                            ?.let { weatherIcon ->
                                Log.d(TAG, "weatherIcon != null")
                                requireView().findViewById<ImageView>(R.id.cloud).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.cloud)
                                    .setImageDrawable(weatherIcon)
                            }
                    } else {
                        Log.d(TAG, "weatherIcon == null")
                        requireView().findViewById<ImageView>(R.id.cloud).visibility = View.GONE
                    }
                    // A false unit preference means Celsius; true means Fahrenheit. The same
                    // format string receives high, low and the unit title in that order.
                    if (!Preferences.getTemperatureUnits(requireContext())) {
                        requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text =
                            String.format(
                                resources.getString(R.string.format_weather),
                                it.highC,
                                it.lowC,
                                resources.getString(R.string.title_celsius)
                            )
                    } else {
                        requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text =
                            String.format(
                                resources.getString(R.string.format_weather),
                                it.highF,
                                it.lowF,
                                resources.getString(R.string.title_fahrehneit)
                            )
                    }
                    Log.d(TAG, "end loadWeatherInfo()")
                }
            })
        }



        viewModel?.guestName?.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.txtguestname).text = it
        })

        //set mid icon (company logo)
        try {
            // The configured path holds a "/%basedir%/" placeholder that is swapped for the stored
            // base directory. The log reports whether the resulting file exists.
            Log.d(
                TAG,
                "center logo path " + DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(
                    requireContext()
                )
                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                        + " file exist " + File(DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(
                    requireContext()
                )?.replace(
                    "/%basedir%/",
                    Preferences.getKeyBaseDir(requireContext()).toString()
                )).exists()
            )

            // A missing or unreadable file falls back to the viggologo drawable. A null path makes
            // the File constructor throw, and the catch below leaves the middle icon unchanged.
            Glide.with(this@HomeFragment)
                .load(
                    File(
                        DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(
                            requireContext()
                        )
                            ?.replace(
                                "/%basedir%/",
                                Preferences.getKeyBaseDir(requireContext()).toString()
                            )
                    )
                )
                .apply(RequestOptions().error(R.drawable.viggologo))
                .into(requireView().findViewById<ImageView>(R.id.middleicon))


        } catch (e: Exception) {
            e.printStackTrace()

        }


        requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

        val circle_recicler_view = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
        // The layout manager gets both the recycler view and beckgroundChangerRunnable, so it must
        // be set after the recycler view is found.
        val layoutManagerRecycler =
            CustomLayoutManager(circle_recicler_view.context, RecyclerView.HORIZONTAL, false, circle_recicler_view,beckgroundChangerRunnable)
        circle_recicler_view.layoutManager = layoutManagerRecycler

        requireView().findViewById<ConstraintLayout>(R.id.right)
            .setOnClickListener {

                val recyclerview = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                if (recyclerview != null) {
                    try {

                        // Jumps four items past the snapped one, and wraps to 0 when fewer than
                        // four remain. With 10 items, snapped 5 goes to 9 and snapped 6 goes to 0.
                        // No snapped view or adapter makes the !! throw, and the catch absorbs it.
                        if (recyclerview.getChildAdapterPosition(linearSnapHelper.findSnapView(recyclerview.layoutManager)!!) + 4 <= requireView().findViewById<RecyclerView>(
                                R.id.circle_recicler_view
                            ).adapter?.itemCount!! - 1
                        ) {
                            recyclerview.smoothScrollToPosition(
                                recyclerview.getChildAdapterPosition(
                                    linearSnapHelper.findSnapView(
                                        recyclerview.layoutManager
                                    )!!
                                ) + 4
                            )
                        } else {
                            recyclerview.smoothScrollToPosition(
                                0
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }


            }
        requireView().findViewById<ConstraintLayout>(R.id.left)
            .setOnClickListener {

                val recyclerview = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                if (recyclerview != null) {
                    try {
                        Log.d(TAG, "left pressed it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) " + recyclerview.getChildAdapterPosition(linearSnapHelper.findSnapView(recyclerview.layoutManager)!!))

                        // Mirrors the right button: it moves back four, and wraps to the last item
                        // below 0. With 10 items, snapped 3 goes to 9. Only NullPointerException
                        // is caught here.
                        if (recyclerview.getChildAdapterPosition(linearSnapHelper.findSnapView(recyclerview.layoutManager)!!) - 4 >= 0) {
                            recyclerview.smoothScrollToPosition(
                                recyclerview.getChildAdapterPosition(
                                    linearSnapHelper.findSnapView(
                                        recyclerview.layoutManager
                                    )!!
                                ) - 4
                            )
                        } else {
                            recyclerview.adapter?.let { it1 ->
                                recyclerview.smoothScrollToPosition(
                                    it1.itemCount - 1
                                )
                            }
                        }

                    } catch (e: NullPointerException) {

                    }

                }


            }

        requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).setOnClickListener {

            moveForward()

        }
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).setOnClickListener {

            goBack()

        }



        requireView().findViewById<TextView>(R.id.backicon).setOnClickListener {
            Log.d("backiconBack", "pressed")
            // Back only acts while a menu tile is shown or the last child fragment is a
            // BaseTileFragment; otherwise the press is ignored.
            if (tileFromMenuItem != null || childFragmentManager.fragments?.lastOrNull() is BaseTileFragment) {
                goBack()

            }
        }
        // Focus turns the back text black and blur turns it white, keeping it readable against the
        // focus highlight.
        requireView().findViewById<TextView>(R.id.backicon).onFocusChange { view, b ->
            Log.d(
                "backiconBack",
                "focused $b ${view.isClickable} ${view.hasOnClickListeners()}"
            )
            if (b)
                requireView().findViewById<TextView>(R.id.backicon)?.textColor = Color.BLACK
            else
                requireView().findViewById<TextView>(R.id.backicon)?.textColor = Color.WHITE

        }
        // close the tile opened from the menu and restore the home screen controls
        requireView().findViewById<RelativeLayout>(R.id.rel0layout).setOnClickListener {
            // Only acts while a tile opened from the menu is attached. Clearing the reference
            // afterwards makes a second click do nothing.
            if (tileFromMenuItem != null) {

                requireView().findViewById<RelativeLayout>(R.id.rel0layout)
                    .removeView(tileFromMenuItem)
                tileFromMenuItem = null
                requireView().findViewById<TextView>(R.id.backicon).visibility =
                    View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility =
                    View.VISIBLE


                // Here a top entry of 0 shows the down indicator and hides the menu helper.
                if (ScreensManager.screenHistory.value?.pop()?.first == 0) {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility =
                        View.GONE

                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.VISIBLE

                } else {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.GONE
                }
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility =
                    View.VISIBLE

                requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE
            }

        }



        Log.d("displayWeather", displayWeather.toString())
        if (!displayNews) {
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.GONE
        }

        if (!displayWelcome) {
            requireView().findViewById<RelativeLayout>(R.id.guestnamebar).visibility = View.GONE
        }

        if (!displayTime) {
            requireView().findViewById<LinearLayout>(R.id.time_widget).visibility = View.GONE
        }

        if (!displayWeather) {
            requireView().findViewById<LinearLayout>(R.id.weather_widget).visibility = View.GONE

        }
        viewModel?.messages?.observe(viewLifecycleOwner, MessagesObserver())

        val tileContainer = requireView().findViewById<FrameLayout>(R.id.tile_container)

        // The tile container is 1440 x 800 design pixels, offset 284 from the left and 222 from
        // the top, all times the scale. At scale 1.0 that is 1440 x 800 px at (284, 222).
        tileContainer.layoutParams = RelativeLayout.LayoutParams(
            (1440 * TViiiiApplication.scale).toInt(),
            (800 * TViiiiApplication.scale).toInt()
        ).apply {
            this.setMargins(
                (284 * TViiiiApplication.scale).toInt(),
                (222 * TViiiiApplication.scale).toInt(),
                0,
                0
            )

        }
        Log.d(
            TAG,
            "DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Language = ${
                DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(
                    requireContext()
                )
            } DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Title ${DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title}"
        )

        Log.i("jksdhbhjksv", "Bradabex -> " + Bradabex.isAccessibilityServiceEnabled(requireContext(), BradabexAccessibilityService::class.java) + ", Preferences -> " + Preferences.getAccessibilityEnabled(requireContext()))
        // The dialog appears only when the preference asks for the accessibility service but it is
        // not enabled. onProceed fires here only in the other case.
        if (!Bradabex.isAccessibilityServiceEnabled(
                requireContext(),
                BradabexAccessibilityService::class.java
            )
            && Preferences.getAccessibilityEnabled(requireContext())
        ) {

            // If building or showing the dialog throws, the error is logged and onProceed is not
            // fired from here.
            try {
                accessibilityDialog = createAccessibilityDialog(null)
                accessibilityDialog?.show()
            } catch (e: Exception) {
                Log.e(
                    "ServiceEnableCheck",
                    "BradabexHomeActivity.showAlertDialog: " + e.message
                )
            }


        } else {
            viewModel.onProceed.call()
        }

    }

    companion object {
        var TAG = "BradabexScrollMainActivity"
        fun isRelesed(): Boolean {
            return isRelesed
        }

        /**
         * setIsRelesed is a second entry point that sets the same flag through this method.
         */
        fun setRelesed(relesed: Boolean) {
            isRelesed = relesed
        }

        fun setIsRelesed(relesed: Boolean) {
            setRelesed(relesed)
        }

        fun removeTileFromMenuItem() {
        }
    }

    /**
     * Created in onViewCreated, so each new view replaces the handler.
     */
    lateinit var handler: Handler

}
