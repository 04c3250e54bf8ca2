/*
 * A footer bar of icon buttons for the launcher that works with both touch or mouse and a remote
 * control. initView binds the icons and their click listeners, and loadView refreshes icon images
 * and visibility from config, preferences and guest data. Remote keys go through
 * handleRemoteEvents, which walks a static list of navigable icons built by
 * initFooterViewChildrenArray and draws a cyan border on the selected one. Clicks, hover-free
 * remote Enter and activation all end in simulateClick, which sends broadcasts or starts
 * activities. One static Handler runs the 10 s inactivity timer, the hover-highlight cleanup and
 * the end of the low-battery animation, and the static fields inFooter, viewIndex,
 * listOfChildsView and oldBackground are shared by every instance.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexLoginActivity;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexMessagesActivity;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexRegistrationToBackendActivity;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexTileBorderHandler;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.legacy.application.AndroidApplication;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.KeyMap;
import com.bradabex.viggoandroidtvlauncher.object.MessageObject;
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient;
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.TileSelector;
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex;

import java.util.ArrayList;
import java.util.List;

public class BradabexFooterView extends BradabexView implements View.OnClickListener {
    private static final String TAG = BradabexFooterView.class.getSimpleName();
    /**
     * Static so the low-battery icon survives a loadView reload: showLowBatIconAmin sets it,
     * endLowBatAnim clears it, and loadView restarts the animation while it is true.
     */
    private static boolean isShowingLowBatIcon = false;

    public BradabexFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BradabexFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BradabexFooterView(Context context) {
        super(context);
    }

    /**
     * Set when the language menu is opened from simulateClick; handleRemoteEvents forwards keys to
     * it while BradabexActivity.switchToLanguageDialog is set.
     */
    public BradabexLanguageMenuPopupView popunLang;

    /**
     * Set when the parental popup is opened from simulateClick; it receives forwarded keys while
     * BradabexActivity.switchToPrentalDialog is set.
     */
    public BradabexParentalControlPopupView popupParental;
    private ImageView ivFooterLanguage, ivFooterLOWBAT, ivMediaShare;
    private ImageView ivFooterParentalControl, ivFooterHome, ivFooterBack,
            ivFooterInformation, ivFooterSettings, ivFooterMessages;

    public ImageView getImLanguage() {
        return ivFooterLanguage;
    }

    private Context context;

    /**
     * Index into listOfChildsView of the icon that carries the remote border; reset to 0 whenever
     * the list is rebuilt or the footer is left.
     */
    static int viewIndex;
    static {
        viewIndex = 0;
    }

    /**
     * Milliseconds (10 s) of inactivity before the remote timer leaves the footer and before hover
     * highlights are cleared.
     */
    private long DELAY = 10000;

    /**
     * Shared by all instances; every post is preceded by removeCallbacks for the same runnable, so
     * at most one copy of each runnable is pending.
     */
    private static Handler timerHandler = new Handler();
    /**
     * True while remote navigation is inside the footer; DOWN/BACK toggle it, and UP, Enter and
     * the timer clear it.
     */
    private static boolean inFooter = false;

    /**
     * Parallel to hoverViews: entry i is the background hoverViews.get(i) had before its hover
     * highlight, so both lists must grow and shrink together.
     */
    private List<Drawable> hoverBackgrounds;
    private List<View> hoverViews;
    /**
     * Restores each hovered view to its saved background by matching index, then empties both
     * lists; removeHoverRunnable calls it DELAY ms after the last hover enter, and nothing happens
     * before initView has created the lists.
     */
    public void removeHoverBackground() {
        if (hoverBackgrounds != null) {
            Log.i("TileSelector", "removeHoverBackground hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
        }
        if (hoverViews != null) {
            for (View view: hoverViews) {
                ViewUtils.setBackgroundDrawable(view, hoverBackgrounds.get(hoverViews.indexOf(view)));
            }
            hoverViews.clear();
            hoverBackgrounds.clear();
        }

    }

    /**
     * Attached by checkViewAndAdd to each navigable icon; returns false for every action so the
     * event is never consumed.
     */
    View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
          int action = event.getAction();
          switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                Log.i("TileSelector", "onHover ACTION_HOVER_ENTER hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                // The background is saved before paintView replaces it, so exit or the timer can
                // put it back.
                final Drawable oldBackground = v.getBackground();
                hoverBackgrounds.add(oldBackground);
                hoverViews.add(v);
                // paintView overwrites the static oldBackground that removePaintedView needs for
                // the remote-selected icon; keeping and restoring it stops a hover from losing
                // that saved background.
                final Drawable remoteBackground = BradabexFooterView.oldBackground;
                paintView(v);
                BradabexFooterView.oldBackground = remoteBackground;
                // Restarts the cleanup delay so a highlight is still cleared when no hover exit
                // arrives.
                timerHandler.removeCallbacks(removeHoverRunnable);
                timerHandler.postDelayed(removeHoverRunnable, DELAY);
              return false;
            case MotionEvent.ACTION_HOVER_EXIT:
                // A view already restored by removeHoverBackground is no longer listed, so its
                // exit is ignored.
                if (!hoverViews.contains(v)) {
                    return false;
                }

                Log.i("TileSelector", "onHover ACTION_HOVER_EXIT hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                // Restores the saved background by the view's index, then drops both entries so
                // the two lists stay aligned.
                ViewUtils.setBackgroundDrawable(v, hoverBackgrounds.get(hoverViews.indexOf(v)));
                hoverBackgrounds.remove(hoverBackgrounds.get(hoverViews.indexOf(v)));
                hoverViews.remove(v);

            case MotionEvent.ACTION_HOVER_MOVE:
            default:
              return false;
          }
        }
      };

    Runnable removeHoverRunnable = new Runnable() {
        @Override
        public void run() {
        removeHoverBackground();
        }
    };

    /**
     * Stops the animation when the current drawable is an AnimationDrawable (other drawables make
     * the cast throw, which is swallowed), swaps in the static red icon, hides it and clears the
     * flag so the next loadView does not restart it.
     */
    Runnable endLowBatAnim = new Runnable() {
        public void run() {
            try {
                ((AnimationDrawable) ivFooterLOWBAT.getDrawable()).stop();
            } catch (Exception e) {
            }
            ivFooterLOWBAT.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lowbattery_icon_red));
            ivFooterLOWBAT.setVisibility(GONE);
            isShowingLowBatIcon = false;
        }
    };

    @Override
    protected void initView() {
        // Cached for the ContextCompat drawable lookups in the other methods.
        this.context = getContext();
        // Created here because the hover listener and removeHoverBackground use them without
        // checks once hovering starts.
        hoverBackgrounds = new ArrayList<Drawable>();
        hoverViews = new ArrayList<View>();
        ViewUtils.setBackgroundDrawable(this, new DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF323133,0xFF11252B},255,0));

		ivFooterLanguage = (ImageView) findViewById(R.id.ivFooterLanguage);
        ivFooterLanguage.setAdjustViewBounds(true);
        // Maximum size is the configured flag size times the app scale plus 8 px; for example, a
        // width of 40 at scale 1.5 gives 60 + 8 = 68.
        ivFooterLanguage.setMaxWidth((int) (Settings.INSTANCE.getFLAG_LOGO_MAX_WIDTH() * TViiiiApplication.Companion.getScale()) + 8);
        ivFooterLanguage.setMaxHeight((int) (Settings.INSTANCE.getFLAG_LOGO_MAX_HEIGHT() * TViiiiApplication.Companion.getScale()) + 8);
		// Each icon's click goes through onClick to simulateClick, the same dispatcher the remote
		// Enter key uses.
		ivFooterLanguage.setOnClickListener(this);
        ivFooterLOWBAT = (ImageView) findViewById(R.id.ivFooterLOWBAT);
        ivFooterLOWBAT.setOnClickListener(this);
		ivFooterParentalControl = (ImageView) findViewById(R.id.ivFooterParentalControl);
        ivFooterParentalControl.setOnClickListener(this);

        ivMediaShare = (ImageView) findViewById(R.id.ivMediaShare);
        ivMediaShare.setOnClickListener(this);

		ivFooterHome = (ImageView) findViewById(R.id.ivFooterHome);
        ivFooterHome.setOnClickListener(this);
		ivFooterBack = (ImageView) findViewById(R.id.ivFooterBack);
        ivFooterBack.setOnClickListener(this);
		ivFooterInformation = (ImageView) findViewById(R.id.ivFooterInformation);
        ivFooterInformation.setOnClickListener(this);
		ivFooterSettings = (ImageView) findViewById(R.id.ivFooterSettings);
        ivFooterSettings.setOnClickListener(this);
		ivFooterMessages = (ImageView) findViewById(R.id.ivFooterMessages);
        ivFooterMessages.setOnClickListener(this);

	}

    @Override
    public void loadView() {
        Log.d(TAG, "start footerView.loadView();");
        loadFooterLanguageFlag();
        loadMessagesIcon();
        // The border must be removed before the list is cleared, because removePaintedView needs
        // the old view reference.
        if (inFooter && listOfChildsView.size() > 0) {
            removePaintedView(listOfChildsView.get(viewIndex));
        }
        listOfChildsView.clear();
        initFooterViewChildrenArray();
        if (inFooter && listOfChildsView.size() > 0) {
            paintView(listOfChildsView.get(viewIndex));
        }

        // Hidden first and shown again only while the flag is set, so a reload restarts the
        // animation and its 10 s end timer.
        ivFooterLOWBAT.setVisibility(GONE);
        Log.d(TAG, "loadView isShowingLowBatIcon="+isShowingLowBatIcon);
        if (isShowingLowBatIcon) {
            showLowBatIconAmin();
        }

        // Uses the same condition as checkViewAndAdd, so a hidden parental icon is also left out
        // of remote navigation.
        if (!TileUtils.INSTANCE.doesConfigHaveParentalTiles(getContext())) {
            ivFooterParentalControl.setVisibility(GONE);
        } else {
            ivFooterParentalControl.setVisibility(VISIBLE);
        }

        if (!TileUtils.INSTANCE.doesConfigHaveMoreThan2Lang(getContext())) {
            ivFooterLanguage.setVisibility(GONE);
        } else {
            ivFooterLanguage.setVisibility(VISIBLE);
        }

        // Hidden only when there are no message templates and no pending new-message notification,
        // matching the navigation rule in checkViewAndAdd.
        if (!TileUtils.INSTANCE.doesBoxHaveMessageTemplates(getContext()) && !Preferences.INSTANCE.getNeedToNotificateAboutNewMessages(getContext())) {
            ivFooterMessages.setVisibility(GONE);
        } else {
            ivFooterMessages.setVisibility(VISIBLE);
        }

        String greetings = GuestUtils.getFirstGuestName(getContext());
        Log.d(TAG, "greetings=" + greetings);

        // INVISIBLE keeps the icon's layout space, so the other icons do not shift when there is
        // no guest name.
        if (StringUtilities.isNullOrEmpty(greetings)) {
            ivMediaShare.setVisibility(INVISIBLE);
        }

        // With the black theme, all seven icons get their black drawables; otherwise the layout's
        // drawables stay. A failed lookup is printed and leaves the rest of the icons as they
        // were.
        if (TViiiiApplication.Companion.getAreFooterIconsBlack()) {
            Log.d(TAG, "TViiiiApplication.areFooterIconsBlack = true");
            try {
                ivFooterParentalControl.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.parental_icon_black_01));
                ivFooterHome.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_icon_black_01));
                ivFooterBack.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.back_icon_black_01));
                ivFooterInformation.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_icon_black));
                ivFooterSettings.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.setting_icon_black_01));
                ivFooterMessages.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.messaging_icon_black_01));
                ivMediaShare.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mediashare_mobile_icon));
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "TViiiiApplication.areFooterIconsBlack = false");
        }

        if (!FileSystem.isPackageInstalled("app.network_watchdog.tviiii", getContext())) {
            Log.e(TAG, "Network watchdog is not installed will not show BYOD icon");
            ivMediaShare.setVisibility(GONE);
        }

        ivMediaShare.setVisibility(GONE);

        Log.d(TAG, "end footerView.loadView();");
    }

    @Override
    ViewPart getViewPart() {
        return ViewPart.FOOTER;
    }

    @Override
    public void loadAnimGif(String gifName)
	{
		
	}

	@Override
	TextView[] getSubViews()
	{
		return null;
	}

    /**
     * Finds the defined locale equal, ignoring case, to the system locale and loads its flag
     * bitmap from assets through the format path and the locale's country. When no locale matches
     * or the bitmap is null the previous image stays, and a null locale list returns early.
     */
    private void loadFooterLanguageFlag() {
        Log.d(TAG, "start loadFooterLanguageFlag()");
        String lang = MultilangUtils.INSTANCE.getSystemLocale(getContext());
        List<String> locales = MultilangUtils.INSTANCE.getDefinedLocales(getContext());
        if (locales == null) {
            Log.d(TAG, "locales == null; return;");
            return;
        }

        for (String locale : locales) {
            if (locale.equalsIgnoreCase(lang)) {
                // The file path is built with String.format from the configured pattern and the
                // country of the matching locale.
                Bitmap img = BitmapUtils.getBitmapFromAsset(app, String.format(Settings.INSTANCE.getSTRING_FORMAT_FLAG_FILE_PATH(),MultilangUtils.INSTANCE.getLocaleCountry(locale)));
                if (img != null) {
                    Log.d(TAG, "img != null");
                    try {
                        ivFooterLanguage.setImageBitmap(img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        Log.d(TAG, "end loadFooterLanguageFlag()");
    }

    /**
     * Counts the first guest's private messages whose status int equals the NOT_READ ordinal, and
     * for one or more broadcasts a show-dialog intent with the NEW_MESSAGES scenario and
     * Open/Cancel buttons; with zero unread nothing is sent.
     */
    private void showMessagesDialog() {
        Log.d(TAG, "start showMessagesDialog()");

        String guestKey = GuestUtils.getFirstGuestReservationNumber(getContext());

        int newMessages = 0;
        List<MessageObject> allMessages = app.getDataLayer().getAllPrivateMessages(guestKey);
        for (MessageObject msg: allMessages) {
            if (msg.getStatus() == MessageObject.Status.NOT_READ.ordinal()) {
                newMessages ++;
            }
        }

        if (newMessages > 0) {
            // One unread message uses the singular text; for 3, the plural text has "xxx" replaced
            // with "3".
            String message = newMessages > 1 ? getResources().getString(R.string.text_messages_alert_xxx_Message).replace("xxx", String.valueOf(newMessages)) : getResources().getString(R.string.text_messages_alert_one_Message);
            Intent i = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
            i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), message);
            i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), false);
            i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), getContext().getString(R.string.open));
            i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), getContext().getString(R.string.cancel));
            i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.NEW_MESSAGES);
            i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.mail);

            getContext().sendBroadcast(i);

        }

        Log.d(TAG, "end showMessagesDialog()");
    }

    /**
     * Sets the flag, shows the icon, starts its frame animation and schedules endLowBatAnim after
     * 10000 ms; calling it again cancels the pending end first, so the 10 s window starts over.
     */
    public void showLowBatIconAmin(){
        Log.d(TAG, "start showLowBatIconAmin()");
        isShowingLowBatIcon = true;
        ivFooterLOWBAT.setVisibility(VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lowbat);
        try {
            ivFooterLOWBAT.setImageDrawable(drawable);
        } catch(Exception e) {
            e.printStackTrace();
        }
        AnimationDrawable fireworkAnimation = (AnimationDrawable) drawable;
        // A null drawable passes the cast as null and skips the start.
        if (fireworkAnimation != null) {
            try {
                fireworkAnimation.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timerHandler.removeCallbacks(endLowBatAnim);
        timerHandler.postDelayed(endLowBatAnim, 10000);
        Log.d(TAG, "end showLowBatIconAmin()");
    }

    /**
     * When a new-message notification is pending, shows the animated icon and pops the messages
     * dialog unless the application flag marks it as already shown and handled; otherwise stops
     * any running animation and shows the static mail icon.
     */
    private void loadMessagesIcon() {
        Log.d(TAG, "start loadMessagesIcon(;");

        if (Preferences.INSTANCE.getNeedToNotificateAboutNewMessages(getContext())) {
            Log.d(TAG, "Preferences.getNeedToNotificateAboutNewMessages(getContext()) == true");
            ivFooterMessages.setVisibility(VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_msg);
            ivFooterMessages.setImageDrawable(drawable);
            AnimationDrawable fireworkAnimation = (AnimationDrawable) drawable;
            try {
                fireworkAnimation.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // updateMessageIconState clears this flag, which lets the dialog be broadcast again on
            // the next load.
            if (!TViiiiApplication.Companion.getDidNewMEssagePopUpAndHandled()) {
                showMessagesDialog();
            }

        } else {
            try {
                ((AnimationDrawable) ivFooterMessages.getDrawable()).stop();
            } catch (Exception e) {
            }
            try {
                ivFooterMessages.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mail));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "end loadMessagesIcon(;");
    }

    /**
     * Clears the handled flag unless the given dialog is currently showing the NEW_MESSAGES
     * scenario, so a dismissed or different dialog lets the prompt appear again; then reloads the
     * icon.
     */
    public void updateMessageIconState(BradabexDialog dialog) {
        if (dialog == null || !dialog.isShowing() || dialog.getScenario_id() != BradabexDialog.SCENARIO.NEW_MESSAGES) {
            TViiiiApplication.Companion.setDidNewMEssagePopUpAndHandled(false);
        }
        loadMessagesIcon();
    }

    /**
     * Offline always gives the blue settings icon whatever the theme; online gives the black or
     * normal icon. When online and the system-cleaner preference is set, it broadcasts the
     * new-guest-name intent once and clears the preference.
     */
    public void updateSettingsIconByConnectivityState(boolean isOnline) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.system_settings_blue);
        if (TViiiiApplication.Companion.getAreFooterIconsBlack() && isOnline) {
            drawable = ContextCompat.getDrawable(context,R.drawable.setting_icon_black_01);
        } else if (!TViiiiApplication.Companion.getAreFooterIconsBlack() && isOnline) {
            drawable = ContextCompat.getDrawable(context, R.drawable.system_settings);
        }
        ivFooterSettings.setImageDrawable(drawable);

        if (isOnline && Preferences.INSTANCE.getWasSystemCleaner(getContext())) {
            Intent intent = new Intent(Settings.INSTANCE.getINTENT_NEW_GUEST_NAME());
            getContext().sendBroadcast(intent);
            Preferences.INSTANCE.setWasSystemCleaner(getContext(), false);
        }
    }

    @Override
    public void onClick(View v) {
        simulateClick(v);
    }

    /**
     * Navigable icons in layout order; DPAD LEFT/RIGHT move viewIndex along it, and it is cleared
     * each time the footer is left.
     */
    static List<View> listOfChildsView = new ArrayList<View>();
    /**
     * Low-battery and media-share icons are never navigable; language, parental and messages icons
     * join only under the same conditions loadView uses for their visibility, and every other icon
     * always joins. The hover listener is attached only when SDK_INT is 17 or higher.
     */
    private void checkViewAndAdd(View view) {
        int apiVersion = Build.VERSION.SDK_INT;
        switch (view.getId()) {
            case R.id.ivFooterLOWBAT:
                break;
            case R.id.ivMediaShare:
                break;
            case R.id.ivFooterLanguage:
                if (TileUtils.INSTANCE.doesConfigHaveMoreThan2Lang(getContext())) {
                    listOfChildsView.add(view);
                    if (apiVersion >= 17) {
                        view.setOnHoverListener(hoverListener);
                    }
                }
                break;
            case R.id.ivFooterParentalControl:
                if (TileUtils.INSTANCE.doesConfigHaveParentalTiles(getContext())) {
                    listOfChildsView.add(view);
                    if (apiVersion >= 17) {
                        view.setOnHoverListener(hoverListener);
                    }
                }
                break;
            case R.id.ivFooterMessages:
                if (TileUtils.INSTANCE.doesBoxHaveMessageTemplates(getContext()) || Preferences.INSTANCE.getNeedToNotificateAboutNewMessages(getContext())) {
                    listOfChildsView.add(view);
                    if (apiVersion >= 17) {
                        view.setOnHoverListener(hoverListener);
                    }
                } else {
                    ivFooterMessages.setVisibility(GONE);
                }
                break;
            default:
                listOfChildsView.add(view);
                if (apiVersion >= 17) {
                    view.setOnHoverListener(hoverListener);
                }
                break;
        }
    }
    /**
     * Scans direct children: a child whose class name is exactly android.widget.ImageView is
     * checked itself, any other child is cast to ViewGroup and its direct children are checked,
     * one level deep. The selection resets to the first entry.
     */
    private void initFooterViewChildrenArray() {
        ViewGroup bradabexFooterView = this;

        int numberOfChild = bradabexFooterView.getChildCount();
        for (int i = 0; i < numberOfChild; ++i) {
            String className = bradabexFooterView.getChildAt(i).getClass().getName();
            if (className.equalsIgnoreCase("android.widget.ImageView")) {
                checkViewAndAdd(bradabexFooterView.getChildAt(i));
            } else {
                ViewGroup group = (ViewGroup)getChildAt(i);
                for (int j = 0; j < group.getChildCount(); ++j) {
                    checkViewAndAdd(group.getChildAt(j));
                }
            }
        }
        viewIndex = 0;
    }

    /**
     * Background returned by setBorder for the last painted view; it is a single slot, so only one
     * painted view at a time can be restored.
     */
    static Drawable oldBackground;
    private void paintView(View view) {
        int color = Color.CYAN;

        // The context is cast to Activity, so this view must live in an Activity.
        oldBackground = BradabexTileBorderHandler.getInstanse().setBorder((Activity) getContext(), view, 1, 3, color);
        Log.d(TAG, "paintView=" + getResources().getResourceName(view.getId()));
    }

    private void removePaintedView(View view) {
       BradabexTileBorderHandler.getInstanse().removeBorder(view, oldBackground);
    }


    /**
     * While the language or parental popup is active, keys go only to that popup. Otherwise DOWN
     * and BACK toggle the footer, UP leaves it and moves selection upward, LEFT/RIGHT move the
     * border within the list, and CENTER/ENTER activate the selected icon and leave; other keys
     * are ignored.
     */
    public void handleRemoteEvents(int keyCode){
        Log.d(TAG,"handleRemoteEvents");
        Log.d(TAG,"inFooter="+inFooter);
        Log.d(TAG,"keyCode="+keyCode);

        if(BradabexActivity.switchToLanguageDialog
                || BradabexActivity.switchToPrentalDialog){

            if(BradabexActivity.switchToLanguageDialog){
                if (popunLang != null) {
                    popunLang.onKeyDown(keyCode);
                }
            } else if(BradabexActivity.switchToPrentalDialog){
                if (popupParental != null) {
                    popupParental.onKeyDown(keyCode);
                }
            }


        } else {

            switch (keyCode) {
                // Back toggles the footer the same way as DPAD down
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_DOWN:

                    Log.d(TAG,"KeyEvent.KEYCODE_DPAD_DOWN=");
                    if (inFooter){
                        // The timer is stopped so it cannot fire a second DOWN after the footer
                        // has been left.
                        stopTimer();
                        if(listOfChildsView.size() > 0){
                            removePaintedView(listOfChildsView.get(viewIndex));
                        }
                        inFooter = false;
                        viewIndex = 0;

                        listOfChildsView.clear();
                        BradabexActivity.setSwitchToFooter(false);
                    } else {
                        // The list is rebuilt on entry because icon visibility may have changed
                        // since the last visit.
                        listOfChildsView.clear();
                        initFooterViewChildrenArray();
                        Log.d(TAG,"listOfChildsView.size()="+listOfChildsView.size());

                        if (listOfChildsView.size() > 0) {
                            paintView(listOfChildsView.get(viewIndex));
                        }
                        inFooter = true;
                        // After DELAY with no key, the timer sends DOWN, which with inFooter true
                        // leaves the footer.
                        restartTimer();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    stopTimer();
                    if(listOfChildsView.size() > 0){
                        removePaintedView(listOfChildsView.get(viewIndex));
                    }
                    inFooter = false;
                    viewIndex = 0;

                    listOfChildsView.clear();
                    // setSelector must have been called first; when a user or system settings
                    // screen is active, the UP key goes to that activity instead.
                    if (!BradabexActivity.switchToUserSettings && !BradabexActivity.switchToSystemSettings) {
                        selector.setSelectedView(KeyEvent.KEYCODE_DPAD_UP);
                    } else if (BradabexActivity.switchToUserSettings || BradabexActivity.switchToSystemSettings) {
                        ((BradabexActivity)BradabexTileBorderHandler.getInstanse().getActivity()).onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // There is no wrap-around: LEFT at index 0 does nothing and does not restart
                    // the timer.
                    if (viewIndex != 0) {
                        restartTimer();
                        if (listOfChildsView.size() > 0) {
                            removePaintedView(listOfChildsView.get(viewIndex));
                        }
                        viewIndex--;

                        if (listOfChildsView.size() > 0) {
                            paintView(listOfChildsView.get(viewIndex));
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT stops at the last entry; with 4 icons, viewIndex 3 ignores RIGHT.
                    if (viewIndex != (listOfChildsView.size() - 1)) {
                        restartTimer();
                        if (listOfChildsView.size() > 0) {
                            removePaintedView(listOfChildsView.get(viewIndex));
                        }
                        viewIndex++;

                        if (listOfChildsView.size() > 0) {
                            paintView(listOfChildsView.get(viewIndex));
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    stopTimer();
                    if(listOfChildsView.size() > 0){
                        // The click runs first, then the border is removed through the same view
                        // reference.
                        View target = listOfChildsView.get(viewIndex);
                        simulateClick(target);
                        removePaintedView(target);

                    }
                    // Activating an icon always leaves the footer and tells the activity the
                    // footer is no longer focused.
                    viewIndex = 0;
                    inFooter = false;

                    listOfChildsView.clear();
                    BradabexActivity.setSwitchToFooter(false);
                    break;
            }
        }
    }

    /**
     * Shared by touch clicks and remote Enter; each icon id maps to one action, and unknown ids do
     * nothing.
     */
    private void simulateClick(View v) {
        switch (v.getId()) {

            case R.id.ivFooterInformation:
                // Nothing happens until the config has loaded.
                if (DataManager.INSTANCE.getConfig().getValue() == null) {
                    return;
                }
                Intent intent = new Intent(Settings.INSTANCE.getINTENT_ACTIVATE_ITEM());
                KeyMap keyMap = ((Config) DataManager.INSTANCE.getConfig().getValue()).getKeyMap();
                // A nonzero footer info tile id from the key map wins; otherwise the config's info
                // tile id is sent in the activate-item broadcast.
                if (keyMap != null && keyMap.getFooterInfoTileId() != 0) {
                    intent.putExtra(Settings.INSTANCE.getINTENT_ACTIVATE_ITEM_EXTRA_KEY(), String.valueOf(((Config) DataManager.INSTANCE.getConfig().getValue()).getKeyMap().getFooterInfoTileId()));
                } else {
                    intent.putExtra(Settings.INSTANCE.getINTENT_ACTIVATE_ITEM_EXTRA_KEY(), ((Config) DataManager.INSTANCE.getConfig().getValue()).getInfoTileId());
                }
                getContext().sendBroadcast(intent);
                break;
            case R.id.ivFooterParentalControl:
                // The returned popup is kept so handleRemoteEvents can forward keys to it.
                popupParental = ParentalControlPopup.INSTANCE.show(getContext(), v, -1);
				break;
            case R.id.ivFooterMessages:
                if (DataManager.INSTANCE.getConfig().getValue() == null) {
                    Log.e(TAG, "DataManager.INSTANCE.getConfig().getValue()() == null. Can't show messages screen.");
                    return;
                }
                // When the messages screen is already open, the context is treated as that
                // activity and finished (a failed cast is ignored); otherwise the notification
                // flag is cleared and the screen is started.
                if (Preferences.INSTANCE.getMessagesOpen(getContext())) {
                    try {
                        ((BradabexMessagesActivity) getContext()).finish();
                    } catch (Exception e) {
                    }
                } else {
                    Preferences.INSTANCE.setNeedToNotificateAboutNewMessages(getContext(), false);
                    Intent messagesIntent = new Intent(getContext(), BradabexMessagesActivity.class);
                    getContext().startActivity(messagesIntent);
                }

                break;
            case R.id.ivFooterSettings:
                // A null or empty registration id opens the backend registration screen; any other
                // id opens the login screen in front of settings.
                if (Preferences.INSTANCE.getKeyRegid(context) == null || Preferences.INSTANCE.getKeyRegid(context).equals("")) {
                    Intent regibackendintent = new Intent(getContext(), BradabexRegistrationToBackendActivity.class);
                    getContext().startActivity(regibackendintent);
                } else {
                    Intent settingsIntent = new Intent(getContext(), BradabexLoginActivity.class);
                    getContext().startActivity(settingsIntent);
                }
                break;
            // Broadcasts a low-battery dialog that has only a cancel button.
            case R.id.ivFooterLOWBAT: {
                Intent i = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
                i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), getContext().getString(R.string.lowbattitle));
                i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), getContext().getString(R.string.lowbat));
                i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
                i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), getContext().getString(R.string.cancel));
                i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.LOW_BATTERY);
                i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.icon_battery);
                getContext().sendBroadcast(i);
                break;
            }
            case R.id.ivFooterLanguage:
				popunLang = MultilangUtils.INSTANCE.showLangMenu(getContext(), v, false);
				break;
            case R.id.ivFooterBack:
                Bradabex.INSTANCE.simulateKeyPress(KeyEvent.KEYCODE_BACK);
				break;
            case R.id.ivFooterHome:
				// The last embedded tile is reset to -1 before the home key is simulated.
				app.setLastEmbeddedTile(-1);
                Bradabex.INSTANCE.simulateHomeKeyPress(getContext());
                break;
            case R.id.ivMediaShare:
                // The screen saver is paused before the external app is launched.
                app.pauseScreenSaverService();

                AndroidApplication.launchExternalApp(getContext(), "tv.bradabex.byod");
                break;
            default:
                break;
        }
    }

    /**
     * Cancels a pending timer so it cannot leave the footer later.
     */
    protected void stopTimer() {
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
    }

    /**
     * Cancel-then-post keeps one pending timer, due DELAY ms after the latest key.
     */
    protected void restartTimer() {
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
        timerHandler.postDelayed(timer, DELAY);
    }

    /**
     * Runs the timer on the next handler turn, which acts as an immediate DOWN key.
     */
    protected void callTimer() {
        timerHandler.post(timer);
    }

    /**
     * Used by the DPAD_UP branch to hand selection back to the tiles above the footer.
     */
    private TileSelector selector;
    public void setSelector(TileSelector selector) {
        this.selector = selector;
    }

    /**
     * Reuses the DOWN handling, so firing while inFooter is true leaves the footer and clears the
     * border.
     */
    protected Runnable timer = new Runnable() {

        public void run() {
            handleRemoteEvents(KeyEvent.KEYCODE_DPAD_DOWN);
        }
    };
}
