package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

import java.io.File

import kotlin.KotlinNullPointerException

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.textColor

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    companion object {

        var TAG = "BradabexScrollMainActivity"

        var isRelesed = false

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {}
    }

    private lateinit var app: TViiiiApplication

    lateinit var handler: Handler

    var tileFromMenuItem: BradabexTileView? = null

    private var displayTime = false

    private var displayWeather = false

    private var displayNews = false

    private var displayWelcome = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display from sleeping while the launcher is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        registerReceiver(broadcastReceiverNetflix, IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST"))
        // onCreate carries on after starting BradabexHomeActivity, so the rest below runs with a null
        // config.
        if(DataManager.config.value==null){
            startActivity(Intent(this, BradabexHomeActivity::class.java))
        }
        Log.d(TAG,"onCreate")
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main)

        viewModel = ViewModelProviders.of(this)[MyViewModel::class.java]


        viewModel?.config?.observe(this, OnCreateConfigObserver(this))

            // These flags are read once from the config value present now. If the config is still
            // null, they stay false, so the widgets below are hidden and the news and weather
            // observers are never registered, even after the config arrives.
            viewModel?.config?.value?.let { displayNews = it.isDisplayNews }

            viewModel?.config?.value?.let { displayTime = it.isDisplayTime }

            viewModel?.config?.value?.let { displayWeather = it.isDisplayWeather }
            viewModel?.config?.value?.let { displayWelcome = it.isDisplayWelcome }



        app=applicationContext as TViiiiApplication


        handler= Handler()

        viewModel?.screenHistory?.observe(this, Observer<MapStack<Int,Int>> {

            if(it!=null) {

                // A top history entry keyed 0, or no key at all, counts as the first screen. The
                // menu helper and news are shown there, and the down indicator is hidden.
                if (it?.pop()?.first == 0 ||it.pop()?.first ==null) {

                    use_menu_halper.visibility = View.VISIBLE

                    tvIndecatorDown.visibility=View.GONE
                    if(displayNews) {

                        main_activity_news.visibility = View.VISIBLE
                    }

                } else {


                    Log.d("ScreenManager", "it.pop()?.first")

                    main_activity_news.visibility = View.GONE
                    use_menu_halper.visibility = View.GONE
                    tvIndecatorDown.visibility=View.VISIBLE

                }


            }
            Log.d("ScreenManager","history "+it?.pop()?.first+"  size "+it?.size())


        })



        setScale()



        val t=System.currentTimeMillis()
        ViewUtils.ScaleViews(this,masterlinlayout, TViiiiApplication.scale)

        Log.d(TAG, "time for scale " + (System.currentTimeMillis() - t) + " milliseconds")
        // The row is 285 units tall and as wide as the screen minus 270 units. For example, at
        // scale 1.0 on a 1920 px screen it is 285 × 1650 px.
        circle_recicler_view.layoutParams.height = ((285f * TViiiiApplication.scale).toInt())
        circle_recicler_view.layoutParams.width= (TileUtils.getScreenWidth(circle_recicler_view.context)) - ((270f * TViiiiApplication.scale).toInt())



        if(displayNews) {
            viewModel?.news?.observe(this, Observer<List<News>> { list ->


                list?.let {


                    // Deactivating first restarts the ticker with each new list instead of adding
                    // to the running one.
                    main_activity_news.deactivate()
                    main_activity_news.activate(it)
                }

            })
        }


        if(displayWeather) {




            viewModel?.weather?.observe(this, Observer<WeatherObject> { result ->

                if (result != null) {




                   Log.d(TAG,"weatherObject != null")
                    cloud.visibility = View.VISIBLE
                    tvHeaderWeather.visibility = View.VISIBLE
                    val weatherIconResourceId = WeatherUtils.getWeatherIcon(result?.condition)

                    // An id of 0 or less means no drawable matches the condition, so the icon is
                    // hidden.
                    if (weatherIconResourceId > 0) {

                        Log.d(TAG,"weatherIconResourceId > 0")

                        val weatherIcon =  ContextCompat.getDrawable(this@BradabexScrollMainActivity, weatherIconResourceId)

                        if (weatherIcon != null) {
                            Log.d(TAG,"weatherIcon != null")
                            cloud.visibility = View.VISIBLE
                            cloud.setImageDrawable(weatherIcon)
                        }

                    }else{
                        Log.d(TAG,"weatherIcon == null")
                        cloud.visibility=View.GONE
                    }


                    // False selects Celsius and true selects Fahrenheit. Both use the same
                    // high/low format string.
                    if (!Preferences.getTemperatureUnits(this)) {
                        tvHeaderWeather.setText(String.format(this?.getString(R.string.format_weather)!!, result.highC, result.lowC,this?.getString(R.string.title_celsius)))
                    } else {
                        tvHeaderWeather.setText(String.format(this?.getString(R.string.format_weather)!!, result.highF, result.lowF, this?.getString(R.string.title_fahrehneit)))
                    }
                    Log.d(TAG,"end loadWeatherInfo()")

                }
            })
        }

        viewModel?.guestName?.observe(this, Observer {
            txtguestname.text = it
        })



        try {
            // The config path's "/%basedir%/" prefix is swapped for the stored base directory.
            // Glide shows viggologo if that file fails to load.
            Log.d(TAG,"center logo path ${DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(this)?.replace("/%basedir%/", "${Preferences.getKeyBaseDir(this)}")} file exist ${File(DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(this)?.replace("/%basedir%/", "${Preferences.getKeyBaseDir(this)}")).exists()}")
            Glide.with(this)
                    .load(File(DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(this)?.replace("/%basedir%/", "${Preferences.getKeyBaseDir(this)}")))
                    .apply(RequestOptions().error(R.drawable.viggologo))
                    .into(middleicon)
        }catch (e: Exception){e.printStackTrace()}
        txtguestname.visibility=View.VISIBLE
        circle_recicler_view.layoutManager = CustomLayoutManager(circle_recicler_view!!.context, RecyclerView.HORIZONTAL, false, circle_recicler_view,beckgroundChangerRunnable )

        right.setOnClickListener{
            circle_recicler_view?.let {



                try {
                    // Right jumps four items past the snapped one and wraps to 0 past the last
                    // index. For example, with 10 items and item 6 snapped, 10 > 9 gives position
                    // 0. A null snap view or adapter throws and lands in the catch.
                    if (it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) + 4 <= circle_recicler_view.adapter?.itemCount!! - 1) {
                        it.smoothScrollToPosition(it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) + 4)
                    } else {
                        it.smoothScrollToPosition(0)
                    }
                }catch (e :Exception){
                    e.printStackTrace()
                }

            }
        }

        left.setOnClickListener{


            circle_recicler_view?.let {

                try {
                    Log.d(TAG,"left pressed it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) ${it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!)}")
                    // Left jumps four items back and wraps to the last item when that would go
                    // below 0. For example, with item 2 snapped and 10 items, it scrolls to 9.
                    if (it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) - 4 >= 0) {
                        it.smoothScrollToPosition(it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) - 4)
                    } else {

                        it.adapter?.let { adapter ->

                            it.smoothScrollToPosition(adapter.itemCount-1)

                        }



                    }
                }catch (e : KotlinNullPointerException){

                }

            }


        }

        tvIndecator.setOnClickListener(View.OnClickListener { moveForward() })

        tvIndecatorDown.setOnClickListener(View.OnClickListener { goBack() })

        backicon.setOnClickListener{
            Log.d("backiconBack","pressed")
            // Back acts only when a menu tile is shown or the top fragment is a BaseTileFragment.
            // Otherwise the click is ignored.
            if(tileFromMenuItem==null && supportFragmentManager.fragments.last() !is BaseTileFragment){

                return@setOnClickListener
            }else {

                goBack()
            }
        }
        backicon.onFocusChange { v, hasFocus ->

            Log.d("backiconBack", "focused " + hasFocus+" "+v.isClickable+" "+v.hasOnClickListeners())

            if(hasFocus){
                backicon.textColor = Color.BLACK
            }else{
                backicon.textColor = Color.WHITE
            }
        }
        rel0layout.setOnClickListener{

            // Tapping the background while a menu tile is shown removes that tile and brings back
            // the bottom bar, indicator, greeting and guest name.
            if(tileFromMenuItem!=null){


                rel0layout.removeView(tileFromMenuItem)
                tileFromMenuItem=null

                backicon.visibility=View.GONE

                buttomBar.visibility=View.VISIBLE

                if(ScreensManager.screenHistory.value?.pop()?.first==0){

                    use_menu_halper.visibility = View.GONE
                    tvIndecatorDown.visibility=View.VISIBLE
                }else{


                    use_menu_halper.visibility = View.VISIBLE
                    tvIndecatorDown.visibility=View.GONE
                }

                tvIndecator.visibility=View.VISIBLE
                txtgreeting.visibility=View.VISIBLE
                txtguestname.visibility=View.VISIBLE
            }


        }

        Log.d("displayWeather",displayWeather.toString())

        if(!displayNews){

            txtgreeting.visibility = View.GONE
        }

        if(!displayWelcome){

            guestnamebar.visibility = View.GONE


        }

        if(!displayTime){

            time_widget.visibility = View.GONE
        }

        if(!displayWeather){

            weather_widget.visibility = View.GONE

        }

        viewModel?.messages?.observe(this,OnCreateMessagesObserver(this))

        // The tile area is 1440 × 800 units, offset 284 left and 222 top. At scale 1.0 that is
        // 1440 × 800 px at (284, 222).
        tile_container.layoutParams = (RelativeLayout.LayoutParams((1440* TViiiiApplication.scale).toInt(), (800* TViiiiApplication.scale).toInt()).apply { setMargins((284* TViiiiApplication.scale).toInt(),(222* TViiiiApplication.scale).toInt(),0,0) })

        Log.d(TAG,"DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Language = ${DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(this)} DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Title ${DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title}")
    }

}
