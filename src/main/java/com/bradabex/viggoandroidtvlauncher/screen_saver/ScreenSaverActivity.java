/*
 * A full-screen screen saver either loops a video file or shows an animated logo and message, and
 * it closes on the first user input. onCreate chooses the mode once by checking whether the video
 * file exists, sets the matching layout, and initViews then looks up only that layout's views, so
 * isMovie guards every later view access. The logo and message come from the DataManager
 * configuration, with bundled fallbacks. Playback or animation starts in onAttachedToWindow, and
 * any key, touch or generic motion event finishes the activity.
 */
package com.bradabex.viggoandroidtvlauncher.screen_saver;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenSaverActivity extends Activity {

    private static final String TAG = ScreenSaverActivity.class.getSimpleName();

    // ================================================================================
    // Properties
    // ================================================================================

    private View screenSaverView;

    private ImageView ivScreenSaverLogo;
    private BradabexTextView tvScreenSaverMsg;

    private VideoView vv;

    private boolean isMovie = false;
    /**
     * onCreate replaces this template with the result of StringUtilities.applyBradabexBaseDirTag;
     * the rewritten value is both the existence check in onCreate and the video source in
     * onAttachedToWindow.
     */
    String path = "/%basedir%/help/ScreenSaver-Animation.mp4";

    // ================================================================================
    // Overrides
    // ================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        path = StringUtilities.applyBradabexBaseDirTag(this,path);



        File f1 = new File(path);
        // A missing file is not an error: the activity simply falls back to the logo layout.
        if(f1.exists())
            isMovie = true;


        if(isMovie)
        {

            this.setContentView(R.layout.screensavermovie);
        }
        else
            this.setContentView(R.layout.layout_screen_saver);


        // Must run after setContentView, because findViewById searches the layout just set; the
        // logo and message are loaded only when those views exist.
        initViews();

        if(!isMovie)
            loadViews();

        // onDestroy cancels whichever Timer this field holds, so the timer's thread does not
        // outlive the activity.
        timer = new Timer();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    Timer timer;

    private void GoToSleep()
    {
        Log.d(TAG,"GoToSleep");

        final PowerManager pm = (PowerManager)getSystemService(
                Context.POWER_SERVICE);

       final PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.FULL_WAKE_LOCK, "TAG");

        timer = new Timer();

        timer.schedule(new TimerTask(){
            public void run(){
                Log.d(TAG,"in timer run awake the system");
               wakeLock.acquire();
               wakeLock.release();

                timer.cancel();
            }
        }, 40000, 1000000000);

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {



            public void run() {

                if (pm.isScreenOn()) {
                    Log.d(TAG,"Going to sleep");

                }
            }
        };

        handler.postDelayed(runnable, 10000);


    }

    /**
     * Initiate the views.
     */
    private void initViews() {

        if(isMovie)
        {
            vv = (VideoView) findViewById(R.id.videoScreen);
            // The MediaPlayer is only available once the video is prepared, so looping is set in
            // this callback; without it, playback would stop after one pass.
            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
        else {

            screenSaverView = findViewById(R.id.screenSaverView);
            ivScreenSaverLogo = (ImageView) findViewById(R.id.ivScreenSaverLogo);
            tvScreenSaverMsg = (BradabexTextView) findViewById(R.id.tvScreenSaverMessage);
        }
    }

    /**
     * Load the views data from the DataManager configuration.
     */
    private void loadViews() {

        TViiiiApplication app = (TViiiiApplication) getApplicationContext();

        if(!isMovie) {
            // getConfig().getValue() is cast and used without a null check, so the configuration
            // must already be loaded before the screen saver opens.
            Config config = (Config) DataManager.INSTANCE.getConfig().getValue();

            // Screen saver logo
            String screenSaverLogoImageData = config.getImages().getScreenSaver().getImagePath().getLocalizedText(this);
            // Both an empty localized path and a bitmap that BitmapUtils.getBitmap returns as null
            // end with the bundled screen_saver_logo drawable.
            if (StringUtilities.isNullOrEmpty(screenSaverLogoImageData)) {
                loadDefaultScreenSaverLogo();
            } else {
                Bitmap screenSaverLogoImage = BitmapUtils.getBitmap(
                        app, screenSaverLogoImageData, Settings.INSTANCE.getSCREEN_SAVER_LOGO_MAX_WIDTH(),
                        Settings.INSTANCE.getSCREEN_SAVER_LOGO_MAX_HEIGHT());

                // If the image could not be loaded, load the defaults.
                if (screenSaverLogoImage != null) {
                    ivScreenSaverLogo.setImageBitmap(screenSaverLogoImage);
                } else {
                    loadDefaultScreenSaverLogo();
                }
            }

            // Screen saver message
            String screenSaverMessage = config.getTranslations().getScreenSaverMessage().getLocalizedText(this);
            // A null or empty localized message falls back to the string resource
            // screen_saver_default_message.
            if (StringUtilities.isNullOrEmpty(screenSaverMessage)) {
                loadDefaultScreenSaverMessage();
            } else {
                tvScreenSaverMsg.setText(screenSaverMessage);
            }
        }
    }

    /**
     * Starts the screen saver animation :).
     */
    private void startAnimation() {

        Animation animScreenSaver =
                AnimationUtils.loadAnimation(this, R.anim.anim_screen_saver);

        // screenSaverView exists only in the logo layout, so this method is called only when
        // isMovie is false.
        screenSaverView.startAnimation(animScreenSaver);
    }

    // ================================================================================
    // Callbacks
    // ================================================================================

    @Override
    public void onUserInteraction() {
        Log.d(TAG,"onUserInteraction");
        super.onUserInteraction();
        // Any key press or other interaction dismisses the screen saver; super is called first so
        // the default handling still runs.
        this.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG,"onTouchEvent");
        this.finish();

        // The activity is already finishing, but the event still goes to the default handler for
        // its return value.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Log.d(TAG,"onTouonGenericMotionEventchEvent");
        this.finish();

        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!isMovie) {
            startAnimation();
        }
        else
        {
            Uri bla = Uri.parse(path);


                // Playback starts here rather than in onCreate, once the activity is attached to
                // its window; in movie mode the logo animation never starts.
                startVideo(bla);


        }
    }

    private void startVideo(Uri bla)
    {
        // setVideoPath receives the path string back from the parsed Uri, and requestFocus gives
        // the VideoView focus after playback starts.
        vv.setVideoPath(bla.toString());
        vv.start();
        vv.requestFocus();
    }

    // ================================================================================
    // Private methods
    // ================================================================================

    /**
     * Loads the defaults images and translations of the screen saver.
     */
    private void loadDefaults() {
        loadDefaultScreenSaverLogo();
        loadDefaultScreenSaverMessage();
    }

    private void loadDefaultScreenSaverLogo() {
        ivScreenSaverLogo.setImageResource(R.drawable.screen_saver_logo);
    }

    private void loadDefaultScreenSaverMessage() {
        tvScreenSaverMsg.setText(getString(R.string.screen_saver_default_message));
    }
}
