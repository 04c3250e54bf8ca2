/*
 * Presents a small settings panel with four items (a language change, a user-data wipe request, a
 * temperature-unit toggle and a login popup) that can be reached with D-pad keys or mouse hover.
 * Key navigation moves a static index through a fixed list of these views, saving each view's
 * background before drawing a border and restoring it on leaving. Hover keeps its own parallel
 * lists of views and saved backgrounds. A static handler runs two 10-second timeouts, one dropping
 * the key selection and one clearing hover highlights, and both are removed in onDestroy. Each
 * change of the temperature flag is written to Preferences and followed by a weather-update
 * broadcast.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexBorder;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexTileBorderHandler;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * ============================================================================
 * <p>
 * User settings screen: system language, wipe user data, temperature unit
 * switch and login, selectable by D-pad keys or mouse hover.
 * ============================================================================
 */
public class BradabexLoginScrollActivity extends BradabexActivityWithProgressBar {
    /**
     * Footer whose popupParental and popunLang fields are given the popups opened by login and
     * changeLanguage; moving down past the last item hands key handling to it.
     */
    private BradabexFooterView bradabexFooterView;
    private static final String TAG = BradabexLoginScrollActivity.class.getSimpleName();
    /**
     * Key-navigation order as filled by loadView: 0 language button, 1 wipe button, 2 temperature
     * switch, 3 login button. The literal 2 used throughout this class relies on this order.
     */
    private ArrayList<View> list = new ArrayList<>();
    private static final int borderCornerRadius = 0;
    private static final int borderStrokeWidth = 5;
    /**
     * Background the key-selected view had just before its border was drawn, put back when the
     * selection moves or times out. It is static, so every instance shares it.
     */
    private static Drawable olbBackGround = null;
    /**
     * Fully opaque border colour used for both key and hover highlights.
     */
    private static final int borderStrokeColor = Color.argb(255, 0, 181, 236);
    //---------------------------------------------------------
    private static int currentLocation = -1;
    /**
     * Idle time before the key selection is dropped: 1000 * 10 = 10000 ms. currentLocation,
     * declared just above, is the key-selected index into list, with -1 meaning nothing is
     * selected.
     */
    private static long DELAY = 1000 * 10;
    /**
     * Static and shared by all instances; this activity's pending timer and hover removal are
     * removed in onDestroy.
     */
    private static Handler timerHandler = new Handler();
    /**
     * Temperature switch; its image shows the on or off drawable, or a selected variant while
     * highlighted.
     */
    ImageView switch1;

    private Button btnLogin, btnChangeSystemLanguage, btnWipeUserData;

    /**
     * Current temperature-unit flag, loaded from Preferences in onCreate and flipped by switch1().
     */
    boolean on = false;

    private Context context;

    /**
     * Parallel to hoverViews: entry i is the background saved for hoverViews entry i, so both
     * lists must grow and shrink together.
     */
    private List<Drawable> hoverBackgrounds;
    private List<View> hoverViews;
    private Activity activity;
    private LinearLayout llsettingsheadrer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = (TViiiiApplication) getApplicationContext();
        // The floating theme is set before any view is inflated, and only when there is no config
        // or the template type is 2.
        if (DataManager.INSTANCE.getConfig().getValue() == null
                || DataManager.INSTANCE.getConfig().getValue().getTVTemplateType() == 2) {
            setTheme(R.style.FloatingActivity);
        }

        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usersettings);
        // The layout is set before super.onCreate, so the views already exist when the superclass
        // code runs.
        super.onCreate(savedInstanceState);
        activity = this;
        // The index is static and may still hold a previous instance's selection, so it is reset
        // here.
        currentLocation = -1;
        Log.d(TAG, "onCreate");
        if (DataManager.INSTANCE.getConfig().getValue() != null) {
            if (((Config) DataManager.INSTANCE.getConfig().getValue()).getTVTemplateType() == 2) {
                // Floating window scaled from a 1440 x 800 base, anchored bottom-left and offset
                // 284 right and 64 up. At scale 0.5 this gives 720 x 400 at x=142, y=32. The else
                // branch builds the same window when no config is loaded.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = (int) (TViiiiApplication.Companion.getScale() * 1440.0);
                params.height = (int) (TViiiiApplication.Companion.getScale() * 800.0);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.x = (int) (TViiiiApplication.Companion.getScale() * 284.0);
                params.y = (int) (TViiiiApplication.Companion.getScale() * 64.0);
                ((BradabexHeaderView) findViewById(R.id.clTopCurveId)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                ((BradabexFooterView) findViewById(R.id.bottumCurveId)).setVisibility(View.INVISIBLE);
                getWindow().setAttributes(params);
                // Touches outside this window go to the windows behind it instead of being
                // swallowed here.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                // The content behind the panel stays undimmed.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = (int) (TViiiiApplication.Companion.getScale() * 1440.0);
            params.height = (int) (TViiiiApplication.Companion.getScale() * 800.0);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.x = (int) (TViiiiApplication.Companion.getScale() * 284.0);
            params.y = (int) (TViiiiApplication.Companion.getScale() * 64.0);
            ((BradabexHeaderView) findViewById(R.id.clTopCurveId)).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            ((BradabexFooterView) findViewById(R.id.bottumCurveId)).setVisibility(View.INVISIBLE);
            getWindow().setAttributes(params);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        context = getApplicationContext();
        hoverBackgrounds = new ArrayList<>();
        hoverViews = new ArrayList<>();
        isNewProgress = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Relies on switch1 having been assigned by initView before this point; otherwise the next
        // calls would throw.
        on = Preferences.INSTANCE.getTemperatureUnits(this);

        if (on) {
            switch1.setImageResource(R.drawable.on);
        } else {
            switch1.setImageResource(R.drawable.off);
        }
        // Raised while this screen is shown and cleared in onPause and on Back.
        switchToUserSettings = true;

        BradabexTileBorderHandler.getInstanse().setActivity(activity);
    }

    // ---------------------------------------------------------------------------------------------
    public void removeHoverBackground() {
        // Puts every hovered view back to its saved background. indexOf returns the first match,
        // so a view recorded twice is restored with its earliest saved drawable.
        if (hoverBackgrounds != null) {
            Log.i("TileSelector", "removeHoverBackground hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
        }
        if (hoverViews != null) {
            for (View v : hoverViews) {
                ViewUtils.setBackgroundDrawable(v, hoverBackgrounds.get(hoverViews.indexOf(v)));
            }
            // Both lists are cleared together so the index pairing stays aligned for the next
            // hover.
            hoverViews.clear();
            hoverBackgrounds.clear();
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // The handler is static and outlives this activity, so pending runnables are removed here;
        // otherwise they would later touch this destroyed activity's views.
        timerHandler.removeCallbacks(timer);
        timerHandler.removeCallbacks(removeHoverRunnable);
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * On each display-progress broadcast, adds a new large spinner centred in the parent of the
     * language button. Nothing in this class removes it.
     */
    public BroadcastReceiver showProgressBar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG1, "showProgressBar ");
            ProgressBar progressBar =
                    new ProgressBar(
                            context,
                            null,
                            android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams
                    params1 =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(
                    RelativeLayout.CENTER_IN_PARENT,
                    RelativeLayout.TRUE);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(
                    params1);
            ((ViewGroup) btnChangeSystemLanguage.getParent()).addView(progressBar);
            progressBar.setVisibility(
                    View.VISIBLE);
        }
    };

    /**
     * Shows the plain on or off image for the current flag, stores the flag and broadcasts a
     * weather update. Every caller therefore also persists and broadcasts, even when only the
     * highlight is being reset.
     */
    private void setSwitchBG(ImageView switch1) {
        Log.d(TAG, " setSwitchBG on=" + on);
        if (on) {
            switch1.setImageResource(R.drawable.on);
            Preferences.INSTANCE.setTemperatureUnits(this, true);
        } else {
            switch1.setImageResource(R.drawable.off);
            Preferences.INSTANCE.setTemperatureUnits(this, false);
        }
        Intent ivent = new Intent(Settings.INSTANCE.getINTENT_UI_WEATHER_UPDATE());
        sendBroadcast(ivent);
    }


    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        switchToUserSettings = false;
        // Paired with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(showProgressBar);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        sendView("User_Setings");
        // Registered only while resumed, so spinner requests are ignored while the screen is
        // paused.
        registerReceiver(showProgressBar, new IntentFilter(Settings.INSTANCE.getINTENT_DISPLAY_PROGRESSBAR()));
    }

    @Override
    public void initView() {
        try {
            // Failures are only printed, so a view that cannot be found or cast leaves its field
            // null and later uses will fail.
            bradabexFooterView = (BradabexFooterView) findViewById(R.id.bottumCurveId);
            llsettingsheadrer = (LinearLayout) findViewById(R.id.llsettingsheadrer);
            btnLogin = (Button) findViewById(R.id.btnLogin);
            btnChangeSystemLanguage = (Button) findViewById(R.id.btnChangeSystemLanguage);

            btnWipeUserData = (Button) findViewById(R.id.btnWipeUserData);
            switch1 = (ImageView) findViewById(R.id.switch1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadView() {
        try {
            // Sets the switch's background, while onCreate and setSwitchBG set its image, so both
            // layers carry the on/off drawable.
            if (Preferences.INSTANCE.getTemperatureUnits(this)) {
                switch1.setBackgroundResource(R.drawable.on);

            } else {
                switch1.setBackgroundResource(R.drawable.off);
            }
            // The add order fixes the indices that key navigation and the checks for index 2
            // depend on.
            list.add(btnChangeSystemLanguage);
            list.add(btnWipeUserData);
            list.add(switch1);
            list.add(btnLogin);

            // Hover listeners are attached only on API 17 and above, so older devices get key
            // navigation alone.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                btnChangeSystemLanguage.setOnHoverListener(hoverListener);
                btnWipeUserData.setOnHoverListener(hoverListener);
                switch1.setOnHoverListener(hoverListener);
                btnLogin.setOnHoverListener(hoverListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the flag, persists it and broadcasts a weather update, then restarts the idle timer.
     * When the switch is key-selected (index 2), the selected image variant is shown so the
     * highlight stays; otherwise setSwitchBG shows the plain image.
     */
    void switch1() {
        Log.d(TAG, "onClick switch1");
        Log.d(TAG, "on=" + on);
        on = !on;
        if (currentLocation == 2) {
            if (on) {
                switch1.setImageResource(R.drawable.usersettings_f_button_selected);
                Preferences.INSTANCE.setTemperatureUnits(activity, true);
                Intent ivent = new Intent(Settings.INSTANCE.getINTENT_UI_WEATHER_UPDATE());
                activity.sendBroadcast(ivent);
            } else {
                switch1.setImageResource(R.drawable.usersettings_c_button_selected);
                Preferences.INSTANCE.setTemperatureUnits(activity, false);
                Intent ivent = new Intent(Settings.INSTANCE.getINTENT_UI_WEATHER_UPDATE());
                activity.sendBroadcast(ivent);
            }
        } else {
            setSwitchBG(switch1);
        }
        restartTimer();
    }

    void login() {
        // Opens the parental control popup and keeps its handle on the footer.
        bradabexFooterView.popupParental = ParentalControlPopup.INSTANCE.show(this, null, -2);
    }

    void changeLanguage() {
        // Opens the language menu anchored to the language button and keeps its handle on the
        // footer.
        bradabexFooterView.popunLang = MultilangUtils.INSTANCE.showLangMenu(this, btnChangeSystemLanguage, true);
    }

    void btnWipeUserData() {
        // Only broadcasts a request for a confirmation dialog with icon, title, text, Proceed and
        // Cancel buttons and the WIPE_PERSONAL_DATA scenario; this method deletes nothing itself.
        Intent iventDialog = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.icon_alarm);
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), getString(R.string.title_wipe_user_data_configrmation_box));
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), getString(R.string.content_wipe_user_data_configrmation_box));
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), false);
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), getString(R.string.proceed));
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), getString(R.string.cancel));
        iventDialog.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.WIPE_PERSONAL_DATA);
        sendBroadcast(iventDialog);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onKeyDown(int i) {
        // Moves the key selection through list, triggers the selected item and hands focus to the
        // footer at the bottom. Each branch first clears hover highlights so the two highlight
        // modes do not overlap.
        Log.d(TAG, "onKeyDown currentLocation=" + currentLocation);
        Log.d(TAG, "onKeyDown keyCode=" + i);

        switch (i) {
            // Clears the flag after finish(); onPause clears it as well.
            case KeyEvent.KEYCODE_BACK:
                removeHoverBackground();
                activity.finish();
                switchToUserSettings = false;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                removeHoverBackground();
                // Left and Right act only on the switch, triggering its click handling; on other
                // items they only clear hover.
                if (currentLocation == 2) {
                    switch1.performClick();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                removeHoverBackground();
                restartTimer();
                // Down moves while the index is below 3 (size 4 minus 1): from -1 it selects 0,
                // and from 2 it moves to 3. At index 3 the else branch runs.
                if (currentLocation < list.size() - 1) {
                    // Un-highlights the item being left. The switch is reset through setSwitchBG
                    // rather than olbBackGround because its highlight is an image, not a
                    // background.
                    if (olbBackGround != null && currentLocation != -1) {
                        if (currentLocation == 2) {
                            setSwitchBG(switch1);
                        } else {
                            ViewUtils.setBackgroundDrawable(list.get(currentLocation), olbBackGround);
                        }
                    } else if (currentLocation != -1) {
                        if (currentLocation == 2) {
                            setSwitchBG(switch1);
                        } else {
                            list.get(currentLocation).setBackgroundResource(0);
                        }
                    }
                    currentLocation = currentLocation + 1;
                    // Saves the new item's background before the border replaces it, so it can be
                    // restored later.
                    olbBackGround = list.get(currentLocation).getBackground();
                    // The switch is highlighted by swapping its image to the selected variant; the
                    // other items get a bordered background.
                    if (currentLocation == 2) {
                        if (on) {
                            switch1.setImageResource(R.drawable.usersettings_f_button_selected);
                        } else {
                            switch1.setImageResource(R.drawable.usersettings_c_button_selected);
                        }
                    } else {
                        ViewUtils.setBackgroundDrawable(list.get(currentLocation), new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                    }

                } else {
                    // At the last item (index 3), the item is restored and the idle timer stopped,
                    // the same Down key is passed to the footer and the selection becomes -1.
                    if (olbBackGround != null) {
                        ViewUtils.setBackgroundDrawable(list.get(currentLocation), olbBackGround);
                    }
                    // pass the down data to footerview for bottom menu selection
                    stopTimer();
                    setSwitchToFooter(true);
                    handleFooterEvents(i);
                    currentLocation = -1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                restartTimer();
                removeHoverBackground();
                // Up moves only from index 1 to 3. At 0 nothing happens, and from -1 the else
                // branch selects index 0.
                if (currentLocation > 0) {
                    if (olbBackGround != null) {
                        if (currentLocation == 2) {
                            setSwitchBG(switch1);
                        } else {
                            ViewUtils.setBackgroundDrawable(list.get(currentLocation), olbBackGround);
                        }
                    } else if (currentLocation != -1) {
                        if (currentLocation == 2) {
                            setSwitchBG(switch1);
                        } else {
                            list.get(currentLocation).setBackgroundResource(0);
                        }
                    }
                    currentLocation = currentLocation - 1;
                    olbBackGround = list.get(currentLocation).getBackground();
                    if (currentLocation == 2) {
                        if (on) {
                            switch1.setImageResource(R.drawable.usersettings_f_button_selected);
                        } else {
                            switch1.setImageResource(R.drawable.usersettings_c_button_selected);
                        }
                    } else {
                        ViewUtils.setBackgroundDrawable(list.get(currentLocation), new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                    }
                } else if (currentLocation == -1) {
                    // Nothing was selected, so Up starts at the first item, the language button.
                    currentLocation = currentLocation + 1;
                    olbBackGround = list.get(currentLocation).getBackground();
                    ViewUtils.setBackgroundDrawable(list.get(currentLocation), new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case 66:
                removeHoverBackground();
                // Clicks the selected item if there is one. The timer is then stopped so the
                // highlight stays while the opened popup or dialog is in use.
                if (currentLocation != -1) {
                    list.get(currentLocation).performClick();
                }
                stopTimer();
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    Runnable removeHoverRunnable = new Runnable() {
        // Posted 10 s after each hover enter to clear hover highlights left on screen.
        @Override
        public void run() {
            removeHoverBackground();
        }
    };

    // ---------------------------------------------------------------------------------------------
    View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            // The event is never consumed (false is returned in every case), so normal hover
            // handling still runs.
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    Log.i("TileSelector", "onHover ACTION_HOVER_ENTER hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                    // Runs the idle runnable at once, dropping any key selection so only the
                    // hovered item is highlighted.
                    timer.run();
                    if (v.equals(list.get(2))) {
                        if (on) {
                            // For the switch, a fresh on/off drawable is saved instead of its
                            // current background, so leaving it restores the plain state.
                            Drawable background = ContextCompat.getDrawable(context, R.drawable.on);
                            hoverBackgrounds.add(background);
                            hoverViews.add(v);
                            switch1.setImageResource(R.drawable.usersettings_f_button_selected);
                        } else {
                            Drawable background = ContextCompat.getDrawable(context, R.drawable.off);
                            hoverBackgrounds.add(background);
                            hoverViews.add(v);
                            switch1.setImageResource(R.drawable.usersettings_c_button_selected);
                        }
                    } else {
                        hoverBackgrounds.add(v.getBackground());
                        hoverViews.add(v);
                        ViewUtils.setBackgroundDrawable(v, new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                    }
                    // Only one removal is ever pending: each enter pushes the clean-up back to a
                    // full 10000 ms.
                    timerHandler.removeCallbacks(removeHoverRunnable);
                    timerHandler.postDelayed(removeHoverRunnable, 1000 * 10);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // Ignores exits from views with no saved entry, for example after
                    // removeHoverBackground has already cleared the lists.
                    if (!hoverViews.contains(v)) {
                        return false;
                    }
                    Log.i("TileSelector", "onHover ACTION_HOVER_EXIT hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                    ViewUtils.setBackgroundDrawable(v, hoverBackgrounds.get(hoverViews.indexOf(v)));
                    if (v.equals(list.get(2))) {
                        // Resets both layers of the switch, undoing the selected image that was
                        // set on enter.
                        switch1.setBackgroundResource(on ? R.drawable.on : R.drawable.off);
                        switch1.setImageResource(on ? R.drawable.on : R.drawable.off);
                    }
                    // Removes the saved background and its view together, keeping the two lists
                    // aligned.
                    hoverBackgrounds.remove(hoverBackgrounds.get(hoverViews.indexOf(v)));
                    hoverViews.remove(v);
                    break;
            }
            return false;
        }
    };

    // ---------------------------------------------------------------------------------------------
    private Runnable timer = new Runnable() {
        // Idle timeout: puts the selected item's background back, sets the index to -1 and resets
        // the switch image. Because setSwitchBG is used, it also re-saves the flag and broadcasts.
        @Override
        public void run() {
            if (currentLocation >= 0) {
                if (olbBackGround != null) {
                    ViewUtils.setBackgroundDrawable(list.get(currentLocation), olbBackGround);
                } else if (currentLocation != -1) {
                    list.get(currentLocation).setBackgroundResource(0);
                }
            }
            currentLocation = -1;
            setSwitchBG(switch1);
        }
    };

    /**
     * Cancels any pending idle run and schedules a new one DELAY ms ahead, so each key press gives
     * another full 10 s.
     */
    protected void restartTimer() {
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
        timerHandler.postDelayed(timer, DELAY);
    }

    /**
     * Cancels the pending idle run so the current selection stays until the next key or hover.
     */
    protected void stopTimer() {
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
    }

    /**
     * Posts the idle runnable to run on the handler's next turn instead of waiting DELAY.
     */
    protected void callTimer() {
        timerHandler.post(timer);
    }

}
