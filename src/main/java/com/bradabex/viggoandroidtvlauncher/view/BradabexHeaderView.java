/*
 * Fills the launcher's header bar with a logo, a guest greeting, a room label and icon, a clock
 * and a weather summary. initView caches the child views and must run before loadView, which reads
 * the shared config and weather from DataManager and pushes them into those views. Each loader
 * falls back to an older config layout or a fixed "RM" label when newer fields are missing. When
 * nothing usable is found, a loader hides its views or leaves them untouched. updateWeatherData
 * refreshes only the weather, and the activate and deactivate methods start and stop the clock.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.Icons;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.Translations;
import com.bradabex.viggoandroidtvlauncher.object.WeatherObject;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils;

public class BradabexHeaderView extends BradabexView {

    private static final String TAG = BradabexHeaderView.class.getSimpleName();
    private static final String HEADER_ROOM_NUMBER_PREFIX = "RM";
    /**
     * Set from getContext in initView and null until then, so the weather drawable lookup and the
     * Glide calls depend on initView having run.
     */
    private Context context;
    private ImageView ivHeaderLogo;
    private TextView tvHeaderWelcome;
    private ImageView ivHeaderRoomIcon;
    private TextView tvHeaderRoomNumber;
    private ImageView ivRMSeparator;
    private ImageView ivHeaderClockIcon;
    private TextView tvHeaderWeather;
    private BradabexDigitalClock tdcHeaderClock;
    private ImageView ivWeatherSeparator;
    private ImageView ivWeatherIcon;

    public BradabexHeaderView(Context context) {
        super(context);
    }

    public BradabexHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BradabexHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        context = getContext();
        ivHeaderLogo = findViewById(R.id.ivHeaderLogo);
        ivHeaderLogo.setAdjustViewBounds(true);
        // Both bounds are the configured logo size times the application scale factor: a max width
        // of 200 at scale 1.5 gives 300 pixels, and setAdjustViewBounds keeps the image's aspect
        // ratio inside them.
        ivHeaderLogo.setMaxWidth((int) (Settings.INSTANCE.getHEADER_LOGO_MAX_WIDTH() * TViiiiApplication.Companion.getScale()));
        ivHeaderLogo.setMaxHeight((int) (Settings.INSTANCE.getHEADER_LOGO_MAX_HEIGTH() * TViiiiApplication.Companion.getScale()));
        tvHeaderWelcome = findViewById(R.id.tvHeaderWelcome);
        ivHeaderRoomIcon = findViewById(R.id.ivHeaderRoomIcon);
        tvHeaderRoomNumber = findViewById(R.id.tvHeaderRoomNumber);
        ivRMSeparator = findViewById(R.id.ivRMSeparator);
        ivHeaderClockIcon = findViewById(R.id.ivHeaderClockIcon);
        tvHeaderWeather = findViewById(R.id.tvHeaderWeather);
        ivWeatherSeparator = findViewById(R.id.ivWeatherSeparator);
        ivWeatherIcon = findViewById(R.id.ivHeaderWeather);
        tdcHeaderClock = findViewById(R.id.tdcHeaderClock);
    }

    @Override
    public void loadView() {
        // Weather is loaded first so it still appears when config is missing and the method
        // returns early below.
        loadWeatherInfo();

        Config config = DataManager.INSTANCE.getConfig().getValue();
        if (config == null) {
            Log.d(TAG, "config == null");
            // Without config only the room number can be shown, with the fixed prefix; the logo,
            // greeting and black icons are skipped.
            loadOperationalUnitInfoTheOldWay();
            return;
        }

        Icons icons = config.getIcons();
        Translations translations = config.getTranslations();

        loadBusinessUnitLogo();
        loadCustomerGreetings(translations);
        loadOperationlUnitInfo(icons, translations);

        Log.e(TAG, "TViiiiApplication.areHeaderIconsBlack = " + TViiiiApplication.Companion.getAreHeaderIconsBlack());
        // With the flag set, Glide replaces the room icon, both separators and the clock icon with
        // black variants; the room icon is replaced even if loadOperationlUnitInfo just set a
        // configured operational-unit bitmap.
        if (TViiiiApplication.Companion.getAreHeaderIconsBlack()) {
            try {
                Glide.with(context).load(R.drawable.key_icon_black).into(ivHeaderRoomIcon);
                Glide.with(context).load(R.drawable.line_black).into(ivRMSeparator);
                Glide.with(context).load(R.drawable.line_black).into(ivWeatherSeparator);
                Glide.with(context).load(R.drawable.clock_icon_black).into(ivHeaderClockIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void loadAnimGif(String fileName) {
        //no logic
    }

    @Override
    ViewPart getViewPart() {
        return ViewPart.HEADER;
    }

    @Override
    TextView[] getSubViews() {
        // The clock fits in this TextView array because BradabexDigitalClock is a TextView
        // subclass; the order is welcome, room, clock, weather.
        return new TextView[]{tvHeaderWelcome, tvHeaderRoomNumber, tdcHeaderClock, tvHeaderWeather};
    }

    /**
     * Prefers the localized business-unit icon from config and falls back to the top-left logo
     * when that path is empty or its bitmap can't be decoded.
     */
    private void loadBusinessUnitLogo() {
        Log.d(TAG, "start loadBusinessUnitLogo();");
        Config config = DataManager.INSTANCE.getConfig().getValue();
        if (config == null) {
            Log.d(TAG, "loadBusinessUnitLogo(); config == null; return;");
            return;
        }
        String logoFilePath = null;

        // A null link anywhere in the icons, business unit or icon path chain throws here and is
        // swallowed, leaving logoFilePath null so the fallback runs.
        try {
            logoFilePath = config.getIcons().getBusinessUnit().getIconPath().getLocalizedText(getContext());
        } catch (Exception e) {
            //no action;
        }

        if (!StringUtilities.isNullOrEmpty(logoFilePath)) {
            // Returns only when a bitmap was actually set; a path that decodes to null falls
            // through to the top-left logo.
            if (setHeaderLogo(logoFilePath)) return;
        }

        logoFilePath = config.getTopLeftLogo();

        if (StringUtilities.isNullOrEmpty(logoFilePath)) {
            Log.d(TAG, "StringUtilities.isNullOrEmpty(logoFilePath) == true; return;");
            return;
        }

        // The result is ignored: if this logo can't be decoded either, the view keeps its previous
        // image.
        setHeaderLogo(logoFilePath);

        Log.d(TAG, "end loadBusinessUnitLogo();");
    }

    /**
     * Returns false only when BitmapUtils yields no bitmap; a failure while assigning it to the
     * view is logged and still reported as true, so the caller won't try the fallback logo.
     */
    private boolean setHeaderLogo(String logoFilePath) {
        Log.d(TAG, "start setHeaderLogo");
        Log.d(TAG, "logoFilePath = " + logoFilePath);
        // Decoding uses the unscaled configured bounds, while initView applies the scale factor to
        // the view's maximum size.
        Bitmap img = BitmapUtils.getBitmap(app, logoFilePath, Settings.INSTANCE.getHEADER_LOGO_MAX_WIDTH(), Settings.INSTANCE.getHEADER_LOGO_MAX_HEIGTH());
        if (img == null) {
            Log.d(TAG, "img == null");
            return false;
        }

        try {
            ivHeaderLogo.setImageBitmap(img);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "end setHeaderLogo");

        return true;
    }

    /**
     * Builds either the default greeting or a prefix plus guest name and renders it as HTML; each
     * early return leaves the text the view already held.
     */
    private void loadCustomerGreetings(Translations translations) {
        Log.d(TAG, "start loadCustomerGreetings");
        if (translations == null) {
            Log.d(TAG, "translations == null");
            loadCustomerGreetingsTheOldWay();
            return;
        }

        final String userGreetings = GuestUtils.getFirstGuestName(getContext());
        String welcomeGreeting;
        Log.i(TAG, "getFirstGuestName = " + userGreetings);

        // A null or empty guest name selects the localized default greeting.
        if (StringUtilities.isNullOrEmpty(userGreetings)) {
            Log.d(TAG, "StringUtilities.isNullOrEmpty(userGreetings) == true");
            MultilangString defaultGreetings = translations.getDefaultGreetings();
            if (defaultGreetings == null) {
                Log.d(TAG, "defaultGreetings == null return;");
                return;
            }
            welcomeGreeting = defaultGreetings.getLocalizedText(getContext());
            if (StringUtilities.isNullOrEmpty(welcomeGreeting)) {
                Log.d(TAG, "StringUtilities.isNullOrEmpty(defaultGreetingsValue) == true; return;");
                return;
            }
        } else {
            Log.d(TAG, "StringUtilities.isNullOrEmpty(userGreetings) == false");
            Log.i(TAG, "Remove static welcome ");
            // The configured marker string is stripped from the guest name before any prefix is
            // added.
            welcomeGreeting = userGreetings.replace(Settings.INSTANCE.getHACK_GUEST_NAME_I18N(), "");
            MultilangString defaultGreetingsPrefix = translations.getDefaultGreetingsPrefix();
            // With a guest name but no prefix object, the method returns without showing the name
            // at all.
            if (defaultGreetingsPrefix == null) {
                Log.d(TAG, "defaultGreetingsPrefix == null; return;");
                return;
            }
            String defaultGreetingsPrefixValue = defaultGreetingsPrefix.getLocalizedText(getContext());
            // Despite the log text, an empty prefix does not return: the name is shown alone. With
            // the prefix "Hello" and the name "Guest", the greeting becomes "Hello Guest".
            if (StringUtilities.isNullOrEmpty(defaultGreetingsPrefixValue)) {
                Log.d(TAG, "StringUtilities.isNullOrEmpty(defaultGreetingsPrefixValue) == true; return;");
            } else {
                Log.d(TAG, "StringUtilities.isNullOrEmpty(defaultGreetingsPrefixValue) == false;");
                welcomeGreeting = defaultGreetingsPrefixValue + " " + welcomeGreeting;
            }
        }

        Log.i(TAG, "WELCOME GREETING =  " + (welcomeGreeting == null ? "" : welcomeGreeting));
        try {
            // Html.fromHtml turns markup in the configured strings into styled spans, and
            // SPANNABLE stores the text as a Spannable so those spans can be changed later.
            tvHeaderWelcome.setText(Html.fromHtml(welcomeGreeting == null ? "" : welcomeGreeting), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "end loadCustomerGreetings");
    }

    /**
     * Runs only when the config has no translations block and reads greeting fields straight from
     * the config. Unlike the newer path it checks the guest name for null only, so an empty name
     * still takes the prefix branch.
     */
    @Deprecated
    private void loadCustomerGreetingsTheOldWay() {
        String welcomeGreeting = GuestUtils.getFirstGuestName(getContext());
        if (welcomeGreeting == null) {
            welcomeGreeting = DataManager.INSTANCE.getConfig().getValue().getDefaultGreetings().getLocalizedText(getContext());
        } else {

            try {

                welcomeGreeting = welcomeGreeting.replace(Settings.INSTANCE.getHACK_GUEST_NAME_I18N(), "");

                // If the prefix lookup throws, the catch leaves the already-stripped guest name as
                // the greeting.
                welcomeGreeting = DataManager.INSTANCE.getConfig().getValue().getDefaultGreetingsPrefix().getLocalizedText(getContext()) + " " + welcomeGreeting;
            } catch (Exception e) {
                Log.e(TAG, "DataManager.INSTANCE.getConfig().getValue()().getDefaultGreetingsPrefix() = null");
            }

        }

        tvHeaderWelcome.setText(Html.fromHtml(welcomeGreeting == null ? "" : welcomeGreeting), TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets the operational-unit icon and the room label; a missing icons object, operational unit
     * or translations block sends it to the prefix-only variant.
     */
    private void loadOperationlUnitInfo(Icons icons, Translations translations) {
        Log.d(TAG, "start loadOperationlUnitInfo(icons, translations);");
        if (icons == null || icons.getOperationalUnit() == null || translations == null) {
            Log.d(TAG, "icons == null || icons.getOperationalUnit() == null || translations == null");
            loadOperationalUnitInfoTheOldWay();
            return;
        }

        final MultilangString iconPath = icons.getOperationalUnit().getIconPath();
        if (iconPath != null) {
            Log.d(TAG, "iconPath != null");
            String iconPathValue = iconPath.getLocalizedText(getContext());

            if (!StringUtilities.isNullOrEmpty(iconPathValue)) {
                Log.d(TAG, "StringUtilities.isNullOrEmpty(iconPathValue) == false");
                // The icon is decoded within 25 by 25 bounds; if the path is empty or decoding
                // fails, the room icon keeps its current image.
                Bitmap operationUnitIcon = BitmapUtils.getBitmap(app, iconPathValue, 25, 25);
                if (operationUnitIcon != null) {
                    Log.d(TAG, "operationUnitIcon != null");
                    try {
                        ivHeaderRoomIcon.setImageBitmap(operationUnitIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        final String rn = app.getRoomNumber();

        Log.d(TAG, "loadOperationlUnitInfo rn = " + rn);
        // With no room number the whole room group is hidden, icon and separator included.
        if (rn == null) {
            hideOperationalUnitInfo();
            return;
        }

        // A localized label replaces the "RM" prefix: the label "Room" and number "204" give "Room
        // 204", while a null or empty label gives "RM 204".
        final MultilangString label = translations.getOperationalUnitName();
        if (label == null) {
            Log.d(TAG, "label == null");
            showOperationalUnitInfo(HEADER_ROOM_NUMBER_PREFIX + " " + rn);
            return;
        } else {
            Log.d(TAG, "label != null");
            String labelValue = label.getLocalizedText(getContext());
            if (StringUtilities.isNullOrEmpty(labelValue)) {
                Log.d(TAG, "StringUtilities.isNullOrEmpty(labelValue) == true");
                showOperationalUnitInfo(HEADER_ROOM_NUMBER_PREFIX + " " + rn);
                return;
            }

            Log.d(TAG, "StringUtilities.isNullOrEmpty(labelValue) == false");
            showOperationalUnitInfo(labelValue + " " + rn);
        }
    }

    /**
     * Used when config, icons or translations are missing; shows "RM" and the room number, or
     * hides the room group when there is no number.
     */
    @Deprecated
    private void loadOperationalUnitInfoTheOldWay() {
        final String rn = app.getRoomNumber();
        Log.d(TAG, "app.getRoomNumber() = " + app.getRoomNumber());
        if (rn != null) {
            Log.d(TAG, "rn != null");
            showOperationalUnitInfo(HEADER_ROOM_NUMBER_PREFIX + " " + rn);
        } else {
            Log.d(TAG, "rn == null");
            hideOperationalUnitInfo();
        }
    }

    /**
     * Shows the icon, separator and text together so the group never appears partly.
     */
    private void showOperationalUnitInfo(String labelValue) {
        ivHeaderRoomIcon.setVisibility(VISIBLE);
        tvHeaderRoomNumber.setVisibility(VISIBLE);
        tvHeaderRoomNumber.setText(labelValue);
        ivRMSeparator.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the group's space in the layout, so the clock and weather
     * don't shift.
     */
    private void hideOperationalUnitInfo() {
        ivHeaderRoomIcon.setVisibility(INVISIBLE);
        tvHeaderRoomNumber.setVisibility(INVISIBLE);
        ivRMSeparator.setVisibility(INVISIBLE);
        Log.d(TAG, "RM is invisible.");
    }

    /**
     * Hides the weather icon, separator and text while DataManager has no weather. Otherwise it
     * sets the icon for the condition and a high/low line in the unit chosen in Preferences.
     */
    private void loadWeatherInfo() {
        Log.d(TAG, "start loadWeatherInfo()");
        final WeatherObject weatherObject = DataManager.INSTANCE.getWeather().getValue();
        if (weatherObject == null) {
            Log.d(TAG, "weatherObject == null");
            ivWeatherIcon.setVisibility(INVISIBLE);
            ivWeatherSeparator.setVisibility(INVISIBLE);
            tvHeaderWeather.setVisibility(INVISIBLE);
            return;
        } else {
            Log.d(TAG, "weatherObject != null");
            ivWeatherIcon.setVisibility(VISIBLE);
            ivWeatherSeparator.setVisibility(VISIBLE);
            tvHeaderWeather.setVisibility(VISIBLE);
        }
        int weatherIconResourceId = WeatherUtils.getWeatherIcon(weatherObject.getCondition());
        // A resource id of 0 or less means no icon for the condition, so the icon is removed from
        // layout with GONE. A positive id whose drawable can't be loaded leaves the icon visible
        // with its previous image.
        if (weatherIconResourceId > 0) {
            Log.d(TAG, "weatherIconResourceId > 0");
            final Drawable weatherIcon = ContextCompat.getDrawable(context, weatherIconResourceId);

            if (weatherIcon != null) {
                Log.d(TAG, "weatherIcon != null");
                ivWeatherIcon.setVisibility(VISIBLE);
                ivWeatherIcon.setImageDrawable(weatherIcon);
            }
        } else {
            Log.d(TAG, "weatherIcon == null");
            ivWeatherIcon.setVisibility(GONE);
        }

        // A false preference selects Celsius; the format string receives high, low and the unit
        // title, in that order.
        if (!Preferences.INSTANCE.getTemperatureUnits(getContext())) {
            tvHeaderWeather.setText(String.format(getContext().getString(R.string.format_weather), weatherObject.getHighC(), weatherObject.getLowC(), getContext().getString(R.string.title_celsius)));
        } else {
            tvHeaderWeather.setText(String.format(getContext().getString(R.string.format_weather), weatherObject.getHighF(), weatherObject.getLowF(), getContext().getString(R.string.title_fahrehneit)));
        }
        Log.d(TAG, "end loadWeatherInfo()");
    }

    /**
     * Public entry that redraws only the weather, without touching the logo, greeting or room.
     */
    public void updateWeatherData() {
        loadWeatherInfo();
    }

    /**
     * Delegates to the clock's activate; deactivateDynamicObjects is its counterpart.
     */
    public void activateDynamicObjects() {
        tdcHeaderClock.activate();
    }

    public void deactivateDynamicObjects() {
        tdcHeaderClock.deactivate();
    }

}
