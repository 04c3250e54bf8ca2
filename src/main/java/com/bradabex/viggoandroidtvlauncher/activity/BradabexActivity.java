/*
 * Base activity for the launcher's screens. It wires a remote-control key router, the header and
 * footer views and a set of broadcast receivers into the activity lifecycle. onCreate gets the
 * shared application object and tile selector, then calls the subclass hooks initView and
 * loadView. mOnResume registers the receivers that onPause unregisters. onKeyDown picks a route
 * from static mode flags shared by every instance: footer navigation, a language or parental
 * dialog, a settings-like screen handled by the subclass, or the tile grid. A low-battery
 * broadcast posts two reports on background tasks and asks for a dialog, and static flags with
 * one-hour timers on a shared handler throttle that alert and the remote reminder.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.legacy.SystemSettings;
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.object.Screen;
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.TVUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.TileSelector;
import com.bradabex.viggoandroidtvlauncher.view.ViewServer;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexHeaderView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView;
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply initView, loadView and the one-argument onKeyDown. They may override
 * simulateClick and sendView, and set isHomeActivity to take over resume handling.
 */
public abstract class BradabexActivity extends Activity {

    public static String TAG = BradabexActivity.class.getSimpleName();
    public static final String INTENT_EXTRA_KEY_IPTV_BACKGROUND_URL = "background_url";
    /**
     * Static, so it is shared by every launcher screen. got203KeyCodeLowBat sets it and lowBatrun
     * clears it one hour later, so within that hour a low-battery signal only animates the footer
     * icon.
     */
    public static boolean shouldShowLowBatIcon = false;
    private long homeButtonClickTimestamp =  System.currentTimeMillis();

    public BradabexDialog bradabexDialog;
    public TViiiiApplication app;
    public TileSelector Selector;
    public BradabexHeaderView headerView;
    public BradabexFooterView footerView;

    public static final String INTENT_EXTRA_KEY_SCREEN_ID = "screenId";
    public static final String INTENT_EXTRA_KEY_M3UFile = "m3ufile";

    protected boolean isHomeActivity = false;
    /**
     * While true, onKeyDown sends arrow and select keys to the footer instead of the tile grid. It
     * is static, so the mode carries over between screens. sendToTileSelector sets it, and the
     * footer-mode branches of onKeyDown clear it on up, down or back.
     */
    private static boolean switchToFooter ;
    /**
     * When this flag or switchToPrentalDialog is set, onKeyDown hands navigation keys to the
     * footer and consumes every key. mOnResume resets both flags to false.
     */
    public static boolean switchToLanguageDialog = false;
    public static boolean switchToPrentalDialog = false;
    /**
     * This flag and the three after it put onKeyDown into the mode that passes a fixed key set to
     * the subclass's onKeyDown(int) and consumes every key.
     */
    public static boolean switchToMessagesActivity = false;
    public static boolean switchToM3UActivity = false;
    public static boolean switchToUserSettings = false;
    public static boolean switchToSystemSettings = false;
    /**
     * The action string is declared here instead of taken from a platform constant.
     * connectivityChangeReceiver listens for it next to the connectivity action.
     */
    private static final String INTENT_ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * These two references are replaced on each send and are used only by onDestroy to cancel the
     * latest run.
     */
    private SendPostLowBatTask sendPostLowBatTask;
    private SendRemoteLowBatTask sendRemoteLowBatTask;
    /**
     * A single static handler serves all instances, so the one-hour reset runnables stay pending
     * after the activity that posted them is gone.
     */
    private static Handler handler = new Handler();

    /**
     * Command strings passed to TVUtils.sendTVCommand. The rewind, fast-forward, page and back
     * keys in onKeyDown choose among them.
     */
    private static final String TV_CMD_LEFT = "bradabex_left";
    private static final String TV_CMD_RIGHT = "bradabex_right";
    private static final String TV_CMD_UP = "bradabex_up";
    private static final String TV_CMD_DOWN = "bradabex_down";
    private static final String TV_CMD_BACK = "bradabex_back_input";
    /**
     * Counts the remote reminder popups this instance has shown. On the third it resets to 0 and
     * the reminder is muted for an hour.
     */
    private int cursorRminderTimes = 0;
    /**
     * Static gate for the remote reminder. It is cleared after three showings, and
     * remoteReminderTimer sets it back to true one hour later.
     */
    public static boolean shouldShowRemoteReminder = true;


    protected MyViewModel viewModel;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent(event: " + event + ")");
        // Once a press, on key-down; OK the launcher's own navigation takes does not also click the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(event.getKeyCode(), event)) {
            return true;
        }

        // Any other event goes through normal dispatch, which routes key-downs to onKeyDown. That
        // includes a center key-down that onKeyDown did not consume.
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The context passed up is the one LocaleManager's onAttach returns, so resource lookups
        // such as getString in this activity go through it.
        super.attachBaseContext(LocaleManager.Companion.getInstance().onAttach(newBase));
    }

    /**
     * Turns the screenId string extra into the application's current screen id. A missing bundle
     * or an empty or null value gives -1, and "12" gives 12. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private void setCurrentActiveScreen() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String screenId = extras.getString(INTENT_EXTRA_KEY_SCREEN_ID);

            if (StringUtilities.isNullOrEmpty(screenId)) {
                app.setCurrentScreenId(-1);
            } else {
                app.setCurrentScreenId(Integer.parseInt(screenId));
            }
        } else {
            app.setCurrentScreenId(-1);
        }
    }

    /**
     * Forwards only when the screen and its analytics object are both non-null. Otherwise nothing
     * is sent.
     */
    public void sendView(Screen screen) {
        if (screen != null && screen.getAnalytics() != null)
            sendView(screen.getAnalytics().getViewName());
    }

    /**
     * Empty hook; subclasses override it to report a view name.
     */
    public void sendView(String viewName) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        Log.d("MYACTIVITIES", "onCreate: " + this.getClass().getSimpleName());
        // Registers this window with ViewServer. onDestroy removes it and mOnResume marks it
        // focused.
        ViewServer.get(this).addWindow(this);

        this.sendPostLowBatTask = new SendPostLowBatTask();
        this.sendRemoteLowBatTask = new SendRemoteLowBatTask();
        app = (TViiiiApplication) getApplicationContext();
        Selector = app.getTileSelector();
        // These lookups happen before initView runs, so they only find views that already exist at
        // this point. Later code checks footerView and headerView for null in some places.
        headerView = (BradabexHeaderView) findViewById(R.id.top_icons_area);
        footerView = (BradabexFooterView) findViewById(R.id.footerView);
        // initView and loadView run before super.onCreate. A subclass must not rely on anything
        // that super.onCreate sets up inside these hooks.
        initView();
        loadView();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Cancelling with true lets a running background send be interrupted, so a report can be
        // cut off when the activity is destroyed.
        if(sendRemoteLowBatTask !=null){
            this.sendRemoteLowBatTask.cancel(true);
        }

        if(sendPostLowBatTask !=null){
            this.sendPostLowBatTask.cancel(true);
        }

        ViewServer.get(this).removeWindow(this);
    }



    private void setAndroidSettings() {
        ContentResolver contentResolver = this.getContentResolver();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        if (!isHomeActivity) {
            mOnResume();
        }
        super.onResume();
    }

    /**
     * Resume work for non-home screens. It sends two broadcasts, marks the ViewServer focus, stops
     * DVB through FileSystem and refreshes the current screen id. It also applies the max-volume
     * preference, registers the receivers and starts the screen saver service.
     */
    protected void mOnResume() {
        Intent intent = new Intent();
        intent.setAction("com.ionitech.airscreen.BradabexAction");
        intent.putExtra("CloseService", true);
        this.sendBroadcast(intent);

        Intent appLockerIntent = new Intent();
        appLockerIntent.setAction("tv.bradabex.applocker.START_APP_LOCKER");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
        // stopped state.
        appLockerIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.sendBroadcast(appLockerIntent);

        ViewServer.get(this).setFocusedWindow(this);
        FileSystem.killDVB(this);
        setCurrentActiveScreen();

        // Any exception from the volume preference or the volume change is printed and ignored, so
        // the resume goes on.
        try{
            if(Preferences.INSTANCE.getKeyVolumeToMax(this)){
                MovieUtilities.setMaxVolumeAndUnmute();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Each receiver registered here is unregistered in onPause. The resume/pause pairing stops
        // a second registration of the same receiver on the next resume.
        registerReceiver(this.launcherUIRefreshReceiver, new IntentFilter(Settings.INSTANCE.getINTENT_UI_REFRESH()));
        registerReceiver(this.messagesUpdateReceiver, new IntentFilter(Settings.INSTANCE.getINTENT_UI_START_MESSAGES_ANIM()));
        registerReceiver(this.weatherUIUpdateReceiver, new IntentFilter(Settings.INSTANCE.getINTENT_UI_WEATHER_UPDATE()));
        registerReceiver(this.showDialogReceiver, new IntentFilter(Settings.INSTANCE.getINTENT_SHOW_DIALOG()));
        registerReceiver(this.connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same receiver listens for two actions through two registrations. onPause unregisters
        // it with a single call.
        registerReceiver(this.connectivityChangeReceiver, new IntentFilter(INTENT_ACTION_WIFI_AP_STATE_CHANGED));
        registerReceiver(this.lowBatRec, new IntentFilter(Settings.INSTANCE.getINTENT_REMOTE_LOW_BAT()));
        registerReceiver(this.remoteReminder, new IntentFilter(Settings.INSTANCE.getINTENT_REMOTE_POWER_SAVE()));
        app.startScreenSaverService();

        if (headerView != null) {
            headerView.loadView();
            headerView.activateDynamicObjects();
        }

        if (footerView != null) {
            footerView.loadView();
            footerView.setSelector(Selector);
        }

        // Coming back to a screen always drops the language and parental dialog modes, so
        // onKeyDown returns to normal routing.
        switchToLanguageDialog = false;
        switchToPrentalDialog = false;
    }

    /**
     * Asks the network watchdog to run at once. The wake-up action carries SHOULD_RUN_NOW set to
     * true, and the stopped-packages flag lets a stopped receiver get it.
     */
    private void runNetWorkWatchDogNow() {
        Log.d(TAG, "runNetWorkWatchDogNow");
        Log.d(TAG, "runNetWorkWatchDogNow min=" + String.valueOf(100));
        Log.d(TAG, "Running network watchdog now");
        Intent intent = new Intent("app.network_watchdog.tviiii.WATCHDOG_WAKE_UP");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("SHOULD_RUN_NOW", true);
        this.sendBroadcast(intent);
    }
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // For a home activity, unregisterReceiver throws IllegalArgumentException for any receiver
        // it does not hold. The exception is caught and the rest of the list is skipped.
        // launcherUIRefreshReceiver is not in this list.
        if (isHomeActivity) {
            try {
                unregisterReceiver(messagesUpdateReceiver);
                unregisterReceiver(weatherUIUpdateReceiver);
                unregisterReceiver(showDialogReceiver);
                unregisterReceiver(connectivityChangeReceiver);
                unregisterReceiver(lowBatRec);
                unregisterReceiver(remoteReminder);
            } catch (IllegalArgumentException e) {}
        } else {
            unregisterReceiver(launcherUIRefreshReceiver);
            unregisterReceiver(messagesUpdateReceiver);
            unregisterReceiver(weatherUIUpdateReceiver);
            unregisterReceiver(showDialogReceiver);
            unregisterReceiver(connectivityChangeReceiver);
            unregisterReceiver(lowBatRec);
            unregisterReceiver(remoteReminder);
        }

        // headerView is not null-checked here, unlike in mOnResume.
        headerView.deactivateDynamicObjects();
        Log.d(TAG, "onPause1");
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        // Passing 0 as the animation style turns off window enter and exit animations for this
        // activity.
        this.getWindow().setWindowAnimations(0);
        super.onAttachedToWindow();
    }

    public void handleFooterEvents(int keyCode) {
        Log.d(TAG, "handleFooterEvents");
        footerView.handleRemoteEvents(keyCode);
    }

    /**
     * A fresh task is made on every call because an AsyncTask can be executed only once. The
     * thread pool executor lets this task and the POST task run at the same time.
     */
    private void sendRemoteLowBat() {
        this.sendRemoteLowBatTask = new SendRemoteLowBatTask();
        this.sendRemoteLowBatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());

    }

    private void sendPostLowBat() {
        this.sendPostLowBatTask = new SendPostLowBatTask();
        this.sendPostLowBatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
    }

    /**
     * Static nested class, so it holds no reference to the activity. It works only on the
     * application context passed as the first argument.
     */
    private static class SendPostLowBatTask extends AsyncTask<Context, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "sendPostLowBat onPreExecute()");
        }

        @Override
        protected Boolean doInBackground(Context... contexts) {
            Log.d(TAG, "sendPostLowBat doInBackground()");
            // With no network it sends nothing. The task returns true whether or not the POST was
            // made or failed.
            if (WebClient.isNetworkConnectionAvailable(contexts[0])) {
                try {
                    String macAddress;

                    macAddress = SystemSettings.getMacAddress(contexts[0]);


                    Map<String, String> postParams;
                    String postUrl;
                    postParams = new HashMap<>();
                    postParams.put("mac", macAddress);
                    // The POST body holds two fields, the device MAC address and the API key, sent
                    // to the remote server base URL plus the low-battery API path.
                    postParams.put("apikey", SystemSettings.getVIGGOAPIKEY(contexts[0]));

                    postUrl = SystemSettings.getRemoteServerUrl(contexts[0]) + Settings.INSTANCE.getLOW_BATTTERY_API();
                    WebClient.postWithBody(contexts[0], postUrl, postParams);

                } catch (Exception e) {
                    Log.e("sendLowBattery", e.toString());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "sendPostLowBat onPostExecute()");
        }
    }

    private static class SendRemoteLowBatTask extends AsyncTask<Context, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "sendRemoteLowBat onPreExecute()");
        }

        @Override
        protected Boolean doInBackground(Context... contexts) {
            Log.d(TAG, "sendRemoteLowBat doInBackground()");
            // Same network gate and result as the POST task. This one sends a GET to the low-bat
            // API with mac and reporter as query parameters and does not read the response.
            if (WebClient.isNetworkConnectionAvailable(contexts[0])) {
                try {
                    String macAddress = SystemSettings.getMacAddress(contexts[0]);
                    String lowBatUrl = SystemSettings.getRemoteServerUrl(contexts[0])
                            + Settings.INSTANCE.getLOW_BAT_API() + "?mac=" + macAddress + "&reporter=30";
                    WebClient.getInpustStreamFromURL(contexts[0], lowBatUrl, true);

                } catch (Exception e) {
                    Log.e("sendRemoteLowBat", e.toString());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "sendRemoteLowBat onPostExecute()");
        }
    }

    /**
     * Lets other code put the shared key router into or out of footer mode.
     */
    public static void setSwitchToFooter(boolean switchToFooter) {
        BradabexActivity.switchToFooter = switchToFooter;
    }

    /**
     * In footer mode it sends a DPAD_DOWN to the footer. It does not clear switchToFooter itself.
     */
    public void clearSelectedFooter() {
        if (switchToFooter) {
            footerView.handleRemoteEvents(KeyEvent.KEYCODE_DPAD_DOWN);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MYKEYDOWN", "BradabexActivity: " + keyCode);
        Log.d(TAG, "switchToFooter = " + switchToFooter);
        Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=" + keyCode);

        if (switchToFooter) {
            switch (keyCode) {

                // Up or down leaves footer mode before the key is forwarded, so the next key goes
                // back to normal routing.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    footerView.removeHoverBackground();
                    switchToFooter = false;
                    handleFooterEvents(keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
                    else return true;
                // Sideways and select keys stay in footer mode and are consumed after the footer
                // handles them.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    footerView.removeHoverBackground();
                    handleFooterEvents(keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
                    else return true;
                // Back leaves footer mode and calls the superclass handler. It then breaks out of
                // the switch, so the key also goes through the dialog, settings and grid checks
                // below.
                case KeyEvent.KEYCODE_BACK:
                    switchToFooter = false;
                    footerView.removeHoverBackground();
                    Selector.setSelectedView(keyCode);
                    super.onKeyDown(keyCode, event);
                    break;
                default:
                    break;
            }

        }


        Log.d(TAG, "switchToLanguageDialog = " + switchToLanguageDialog);
        Log.d(TAG, "switchToPrentalDialog = " + switchToPrentalDialog);
        Log.d(TAG, "switchToSystemSettings = " + switchToSystemSettings);
        Log.d(TAG, "switchToUserSettings = " + switchToUserSettings);
        Log.d(TAG, "switchToM3UActivity = " + switchToM3UActivity);

        // In dialog mode every key is consumed. Only the listed navigation, select and back keys
        // are also forwarded to the footer, and the default case returns true without doing
        // anything.
        if (switchToLanguageDialog || switchToPrentalDialog) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BACK:
                    footerView.removeHoverBackground();
                    handleFooterEvents(keyCode);
                    return true;
                default:
                    return true;
            }

        } else if (switchToUserSettings || switchToMessagesActivity || switchToSystemSettings || switchToM3UActivity) {
            Log.d(TAG, "in if (switchToUserSettings || switchToMessagesActivity || switchToSystemSettings || switchToM3UActivity)" + switchToM3UActivity);
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_PROG_RED:
                case KeyEvent.KEYCODE_PROG_GREEN:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    footerView.removeHoverBackground();
                    onKeyDown(keyCode);
                    break;
                default:
                    break;
            }

            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Play/pause flips the stored closed-clip preference before the subclass is told
                // about the key. The key still reaches super.onKeyDown afterwards.
                Preferences.INSTANCE.setClosedClipPlaying(this, !Preferences.INSTANCE.getClosedClipPlaying(this));
                onKeyDown(keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
            case KeyEvent.KEYCODE_ENTER:
                footerView.removeHoverBackground();
                // Zoom keys also call app.wasZoomDelay before the tile selector gets them.
                if (keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
                    app.wasZoomDelay();
                }
                // The key is consumed only when sendToTileSelector opened a tile. Otherwise it
                // goes on to the superclass handler.
                if (sendToTileSelector(keyCode)) return true;
                break;
            case KeyEvent.KEYCODE_BACK:
                Selector.setSelectedView(keyCode);
                TVUtils.sendTVCommand(this, TV_CMD_BACK);
                footerView.removeHoverBackground();
                break;
            // Fast-forward sends the left command and rewind sends the right command. Both first
            // update the selector and call app.wasZoomDelay.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                Selector.setSelectedView(keyCode);
                this.app.wasZoomDelay();
                TVUtils.sendTVCommand(this, TV_CMD_LEFT);
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                Selector.setSelectedView(keyCode);
                this.app.wasZoomDelay();
                TVUtils.sendTVCommand(this, TV_CMD_RIGHT);
                break;

            // Page keys update the tile selector and then send the up or down command. Whatever
            // sendToTileSelector returns is ignored.
            case KeyEvent.KEYCODE_PAGE_UP:
                sendToTileSelector(keyCode);
                TVUtils.sendTVCommand(this, TV_CMD_UP);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                sendToTileSelector(keyCode);
                TVUtils.sendTVCommand(this, TV_CMD_DOWN);
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Low-battery signal from the remote; all handling is in got203KeyCodeLowBat.
     */
    private BroadcastReceiver lowBatRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Log.e(TAG, "lowBatRec BroadcastReceiver");
            got203KeyCodeLowBat();

        }
    };

    /**
     * Shows the remote reminder popup only if the user has not acknowledged it,
     * shouldShowRemoteReminder is true and the M3U screen is not active.
     */
    private BroadcastReceiver remoteReminder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (!Preferences.INSTANCE.getRemoteCursorReminder(BradabexActivity.this) && shouldShowRemoteReminder) {
                if (!switchToM3UActivity) {
                    Log.d(TAG, "got INTENT_REMOTE_POWER_SAVE intent");
                    // The popup is stored on footerView.popupParental and gets focus on its OK
                    // button. It is shown through ParentalControlPopup with the footer's language
                    // view and the value -3.
                    footerView.popupParental = ParentalControlPopup.INSTANCE.show(BradabexActivity.this, footerView.getImLanguage(), -3);
                    footerView.popupParental.setFocusable(true);
                    footerView.popupParental.getBtnOK().requestFocus();
                    footerView.popupParental.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            int action = event.getKeyCode();
                            switch (action) {
                                case KeyEvent.KEYCODE_ENTER:
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    if (footerView.popupParental != null) {
                                        if (footerView.popupParental.getCurrentScreen() == BradabexParentalControlPopupView.CurrentScreen.REMOTE_REMINDER) {
                                            Preferences.INSTANCE.setRemoteCursorReminder(getBaseContext(), true);
                                            footerView.popupParental.dismiss();
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });

                    // Example: the third popup brings the count to 3, which resets it to 0, clears
                    // shouldShowRemoteReminder and posts remoteReminderTimer for 1000*60*60 ms,
                    // which is one hour.
                    cursorRminderTimes++;
                    if (cursorRminderTimes == 3) {
                        cursorRminderTimes = 0;
                        shouldShowRemoteReminder = false;
                        handler.postDelayed(remoteReminderTimer, 1000 * 60 * 60);
                    }
                }
            }

        }
    };
    /**
     * Reloads both the header and the footer on a UI refresh broadcast. Only non-home screens
     * register it.
     */
    private BroadcastReceiver launcherUIRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            headerView.loadView();
            footerView.loadView();
        }
    };

    private BroadcastReceiver messagesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            footerView.updateMessageIconState(bradabexDialog);
        }
    };

    private BroadcastReceiver weatherUIUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            headerView.updateWeatherData();
        }
    };

    private BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // A new dialog replaces the reference when there is none, it is hidden or it shows
            // another scenario. The else branch is the only other case, a visible NEW_MESSAGES
            // dialog, which is dismissed before its replacement is shown.
            if ((bradabexDialog == null) || (!bradabexDialog.isShowing())
                    || bradabexDialog.getScenario_id() != BradabexDialog.SCENARIO.NEW_MESSAGES) {
                bradabexDialog = new BradabexDialog(mContext, intent);
                // A transparent window background makes only the dialog's own layout visible.
                bradabexDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                bradabexDialog.show();
            } else if (bradabexDialog.isShowing() && bradabexDialog.getScenario_id() == BradabexDialog.SCENARIO.NEW_MESSAGES) {
                bradabexDialog.dismiss();
                bradabexDialog = new BradabexDialog(mContext, intent);
                bradabexDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                bradabexDialog.show();
            }

        }
    };

    private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // It reads the current state from WebClient instead of the intent, so both registered
            // actions lead to the same update.
            boolean connected = WebClient.isNetworkConnectionAvailable(getApplicationContext());
            Log.d(TAG, "BroadcastReceiver connectivityChangeReceiver switchToM3UActivity=" + switchToM3UActivity);
            if (footerView != null) {
                footerView.updateSettingsIconByConnectivityState(connected);
            }
            // While the M3U screen is active, every change of either action rebroadcasts the
            // network-disconnected intent, whatever the connected value is.
            if (switchToM3UActivity) {
                mContext.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_NETWORK_DICONNECTED()));
            }
        }
    };

    /**
     * Static runnable posted on the shared handler. It ends the one-hour low-battery window.
     */
    private static Runnable lowBatrun = new Runnable() {
        public void run() {
            Log.d(TAG, "Runnable lowBatrun");
            shouldShowLowBatIcon = false;
        }
    };
    /**
     * Static runnable that re-enables the remote reminder one hour after the third showing.
     */
    private static Runnable remoteReminderTimer = new Runnable() {
        public void run() {
            Log.d(TAG, "Runnable remoteReminderTimer");
            shouldShowRemoteReminder = true;
        }
    };

    /**
     * Within the one-hour window a signal only animates the footer icon. Outside it, the method
     * sends both server reports, broadcasts a show-dialog request and opens a new window.
     */
    protected void got203KeyCodeLowBat() {
        Log.d(TAG, "shouldShowLowBatIcon = " + shouldShowLowBatIcon);
        if (shouldShowLowBatIcon) {
            footerView.showLowBatIconAmin();
        } else {
            sendRemoteLowBat();
            sendPostLowBat();
            // The dialog is requested by broadcast, not shown directly. showDialogReceiver in each
            // registered screen builds it from these extras with the LOW_BATTERY scenario and a
            // single cancel button.
            Intent showDialogIntent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
            showDialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), getString(R.string.lowbattitle));
            showDialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), getString(R.string.lowbat));
            showDialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
            showDialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), getString(R.string.cancel));
            showDialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.LOW_BATTERY);
            showDialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.icon_battery);

            sendBroadcast(showDialogIntent);
            // Removing any pending reset before posting keeps only one lowBatrun queued. The
            // window then always ends one hour, 1000*60*60 ms, after the latest alert.
            handler.removeCallbacks(lowBatrun);
            shouldShowLowBatIcon = true;
            handler.postDelayed(lowBatrun, 1000 * 60 * 60);


        }
    }


    /** True when the key opened the selected tile. */
    private boolean sendToTileSelector(int keyCode) {
        Log.d(TAG, "sendToTileSelector");
        // The selector returns the tile view for the key, or null. With null nothing happens and
        // the method returns false.
        BradabexTileView tileView = Selector.setSelectedView(keyCode);
        if (tileView != null) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                simulateClick(tileView);
                return true;
            } else {
                // A non-null result for any key other than select hands navigation to the footer.
                // The same key goes to the footer, and the grid's hover highlight is removed.
                switchToFooter = true;
                handleFooterEvents(keyCode);
                Selector.removeHoverBackground();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        app.setLastUserAction(System.currentTimeMillis());
        super.onUserInteraction();

    }

    /**
     * Called from onCreate to set up the view.
     */
    public abstract void initView();

    /**
     * Called from onCreate after initView to fill the view.
     */
    public abstract void loadView();

    /**
     * Subclass hook for play/pause and for the key set passed on while a settings, messages,
     * system settings or M3U mode flag is set.
     */
    public abstract void onKeyDown(int keyCode);

    /**
     * Does nothing here, but sendToTileSelector still reports the select key as consumed, so
     * subclasses override this to open the tile.
     */
    public void simulateClick(BradabexTileView tileView) {

    }


}
