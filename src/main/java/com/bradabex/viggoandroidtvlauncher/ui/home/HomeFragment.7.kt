package com.bradabex.viggoandroidtvlauncher.ui.home

import android.animation.Animator
import android.app.AlertDialog
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexDateText
import com.bradabex.viggoandroidtvlauncher.view.BradabexDigitalClock
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment: BaseFragment<MainViewModel>() {
    companion object {
        var TAG = "BradabexScrollMainActivity"
        var isRelesed = false

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {}
    }


    private var displayWelcome = false
    private var displayNews = false
    private var displayTime = false
    var exoPlayer: SimpleExoPlayer? = null
    private var accessibilityDialog: AlertDialog? = null


    private fun loadWeatherInfo() {
        Log.d(TAG, "start loadWeatherInfo()")
        val weatherObject = DataManager.weather.value
        if (weatherObject == null) {
            Log.d(TAG, "weatherObject == null")
            // INVISIBLE keeps the header's space, so the layout does not shift while weather data
            // is missing.
            requireView().findViewById<ImageView>(R.id.cloud).visibility = View.INVISIBLE
            requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility =
                View.INVISIBLE
        } else {
            Log.d(TAG, "weatherObject != null")
            requireView().findViewById<ImageView>(R.id.cloud).visibility = View.VISIBLE
            requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility =
                View.VISIBLE
            val weatherIconResourceId: Int =
                WeatherUtils.getWeatherIcon(weatherObject.condition)
            // A resource id of 0 or below means there is no icon for the condition. The icon is
            // then removed from layout while the temperature text stays visible.
            if (weatherIconResourceId > 0) {
                Log.d(TAG, "weatherIconResourceId > 0")
                val weatherIcon = ContextCompat.getDrawable(requireContext(), weatherIconResourceId)
                if (weatherIcon != null) {
                    Log.d(TAG, "weatherIcon != null")
                    requireView().findViewById<ImageView>(R.id.cloud).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cloud).setImageDrawable(weatherIcon)
                }
            } else {
                Log.d(TAG, "weatherIcon == null")
                requireView().findViewById<ImageView>(R.id.cloud).visibility = View.GONE
            }
            // A false preference means Celsius and true means Fahrenheit; both use the same format
            // string with high before low.
            if (!Preferences.getTemperatureUnits(requireContext())) {
                requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(
                    resources.getString(R.string.format_weather),
                    weatherObject.highC, weatherObject.lowC,
                    resources.getString(R.string.title_celsius)
                )
            } else {
                requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(
                    resources.getString(R.string.format_weather),
                    weatherObject.highF, weatherObject.lowF,
                    resources.getString(R.string.title_fahrehneit)
                )
            }
            Log.d(TAG, "end loadWeatherInfo()")
        }
    }


    /**
     * Only views enabled by their display flag are started. News starts only once data is present
     * and the view exists.
     */
    private fun activateDynamicObjects() {
        if (displayTime) {
            requireView().findViewById<BradabexDigitalClock>(R.id.tdcClock).activate()
            requireView().findViewById<BradabexDateText>(R.id.txtdate).activate()
        }
        if (displayWelcome) {
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).activate()
        }
        if (displayNews) {
            val dataSourses = DataManager.news.value
            if (dataSourses != null) {
                val newsView: BradabexNewsView? = requireView().findViewById(R.id.main_activity_news)
                if (newsView != null) newsView.activate(dataSourses)
            }
        }
    }

    private fun deactivateDynamicObjects() {
        if (displayTime) {
            requireView().findViewById<BradabexDigitalClock>(R.id.tdcClock)?.deactivate()
            requireView().findViewById<BradabexDateText>(R.id.txtdate)?.deactivate()
        }
        if (displayWelcome) {
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting)?.deactivate()
        }
        if (displayNews) {
            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news)?.deactivate()
        }
    }









    fun animateScrollGone(l: Animator.AnimatorListener, isUp: Boolean) {
        // The sign picks the tilt direction: up gives (92 - 2) * 1 = 90 degrees, down gives -90,
        // so the list ends edge-on and cannot be seen.
        multipler = if (isUp) 1 else -1
        // ViewPropertyAnimator.withLayer exists only from API 16, so older devices run the same
        // 500 ms rotation without a hardware layer.
        if (Build.VERSION.SDK_INT >= 16) {
            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                .animate()
                .withLayer()
                .rotationX((92 - 2) * multipler.toFloat())
                .setDuration(500)
                .setListener(l)
        } else {
            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                .animate()
                .rotationX(((92 - 2) * multipler).toFloat())
                .setDuration(500).setListener(l)
        }
    }



    private var isBackground = false


    var handler: Handler? = null

    private var backgroungChanger: Runnable? = null


    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("wqeqwe", "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        isBackground = false
        // Removes any pending posts of the background runnable so it does not run after the
        // fragment is destroyed.
        if (backgroungChanger != null && handler != null) {
            handler!!.removeCallbacks(backgroungChanger!!)
        }
        if (exoPlayer != null) {
            exoPlayer!!.release()
            // The flag lives in the companion object, so it is shared by every HomeFragment
            // instance and stays true after this one is gone.
            setIsRelesed(true)
        }
        // unregisterReceiver throws if the receiver is not registered. Dismissing the dialog first
        // means it still closes when that happens.
        try {
            accessibilityDialog?.dismiss()
            requireActivity().unregisterReceiver(broadcastReceiverNetflix)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    /**
     * Holds 1 or -1 after animateScrollGone and 0 before its first call.
     */
    var multipler = 0
    /**
     * GONE rather than INVISIBLE, so the hidden bars and texts also give up their layout space.
     */
    fun cleanActivityForDysplay(){
        requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.GONE
        requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.GONE
        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.GONE
    }

}
