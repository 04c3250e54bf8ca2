/*
 * Builds a popup that lists each locale from MultilangUtils as a row with a flag, the locale name
 * and a checkmark on the current system locale, and applies the chosen locale when a row is
 * clicked. initView must run before loadView, because loadView fills llBody, styles
 * llParentalControlBody and appends btnParentalCancel after the rows. D-pad up and down move an
 * index through that row list and draw a border on the focused item. Mouse hover draws the same
 * border, tracked separately and cleared after DELAY or on any key. The timer runnable clears
 * keyboard focus DELAY after the last move, and every close path removes the view tagged
 * CONTENT_VIEW_TAG from the activity root.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexBorder;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.GraphicsParams;
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient;
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BradabexLanguageMenuPopupView extends BradabexView implements View.OnClickListener {
    /**
     * Kept so showProgressBarDialog can build its ProgressBar without calling getContext().
     */
    private Context context;
    private LinearLayout llBody;
    private LinearLayout llParentalControlBody;
    /**
     * Parallel with hoverViews: the entry at index i is the background that hoverViews' view i had
     * before its hover border was drawn.
     */
    private List<Drawable> hoverBackgrounds;
    private List<View> hoverViews;
    private ScrollView scrollView1;
    private LinearLayout btnParentalCancel;

    /**
     * Keyboard navigation order: one row per locale in loadView's order, with the cancel button
     * last; currentLocation indexes into it.
     */
    private ArrayList<View> list = new ArrayList<View>();
    /**
     * Background of the keyboard-focused item from just before its border was drawn, put back when
     * focus moves, times out or the view is closed.
     */
    private Drawable olbBackGround = null;

    /**
     * -1 means no keyboard focus; otherwise an index into list.
     */
    private int currentLocation = -1;
    private Runnable timer;
    /**
     * Static, so every instance queues its runnables on one Handler; removeCallbacks only cancels
     * the runnable object it is given.
     */
    private static Handler timerHandler = new Handler();
    /**
     * 10 000 ms, used both for hover border expiry and for keyboard focus expiry.
     */
    private long DELAY = 10 * 1000;
    /**
     * Shared by the hover and keyboard focus borders: square corners, a 5-pixel stroke and an
     * opaque cyan-blue colour.
     */
    private final int borderCornerRadius = 0;
    private final int borderStrokeWidth = 5;
    private final int borderStrokeColor = Color.argb(255, 0, 181, 236);

    public BradabexLanguageMenuPopupView(Context context) {
        super(context);
        this.context = context;
    }

    public BradabexLanguageMenuPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BradabexLanguageMenuPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void initView() {
        // Resets to no focus, so the first up or down press selects index 0.
        currentLocation = -1;
        llBody = findViewById(R.id.llBody);
        llParentalControlBody = findViewById(R.id.llParentalControlBody);
        hoverBackgrounds = new ArrayList<Drawable>();
        hoverViews = new ArrayList<View>();
        scrollView1 = findViewById(R.id.scrollView1);
        btnParentalCancel = findViewById(R.id.btnParentalCancel);
        btnParentalCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout rootContainer = ViewUtils.getActivityRootView(getContext());
                // Cancels any pending focus timeout before the popup is detached, so it is not
                // left queued on the shared handler.
                stopTimer();
                rootContainer.removeView(rootContainer.findViewWithTag(MultilangUtils.INSTANCE.getCONTENT_VIEW_TAG()));
                BradabexActivity.switchToLanguageDialog = false;
            }
        });
        // Returns true for every key, so the scroll view never scrolls by itself, and only
        // ACTION_DOWN reaches onKeyDown, so each press acts once.
        scrollView1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                Log.i("BradabexLanguageMenuPopupView", "scrollView1 onKey");
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    onKeyDown(keyCode);
                return true;
            }
        });
    }

    @Override
    public void loadView() {
        // With no config or no locale list, nothing is added, and the cancel button is not added
        // to list either.
        Config globalConfig = DataManager.INSTANCE.getConfig().getValue();

        if (globalConfig == null)
            return;

        List<String> definedLocales = MultilangUtils.INSTANCE.getDefinedLocales(getContext());
        if (definedLocales == null)
            return;

        // Stays null when the config has no template, and then the text and the body background
        // keep their layout defaults.
        GraphicsParams graphicsParams = null;
        if (globalConfig.getTemplate() != null){
            graphicsParams = globalConfig.getTemplate().getLanguageMenuPopup();
        }

        String systemLocale = MultilangUtils.INSTANCE.getSystemLocale(getContext());

        // The checkmark is decoded at default density only to read its pixel size. Unchecked rows
        // use that size as the minimum size of imv, so they reserve the checkmark's space.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap default_drawable = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.parentalcontrol_checmarks_icon_on, options);
        int default_width = default_drawable.getWidth();
        int default_height = default_drawable.getHeight();

        for (String definedLocale : definedLocales)
        {
            View view = inflate(getContext(), R.layout.view_menu_language_preview, null);
            // The locale string stored here is what onClick reads back as the new locale.
            view.setTag(definedLocale);

            ImageView ivLanguageMenuIcon = view.findViewById(R.id.ivLanguageMenuIcon);
            ivLanguageMenuIcon.setAdjustViewBounds(true);
            ivLanguageMenuIcon.setMaxWidth(Settings.INSTANCE.getFLAG_LOGO_MAX_WIDTH());
            ivLanguageMenuIcon.setMaxHeight(Settings.INSTANCE.getFLAG_LOGO_MAX_HEIGHT());

            ImageView imv = view.findViewById(R.id.imv);

            // When the system locale is null or empty, no row gets a checkmark or a reserved size.
            if (!StringUtilities.isNullOrEmpty(systemLocale)){
                if (systemLocale.equals(definedLocale)) {
                    imv.setBackgroundResource(R.drawable.parentalcontrol_checmarks_icon_on);
                }
                else {
                    imv.setMinimumWidth(default_width);
                    imv.setMinimumHeight(default_height);
                }
            }

            // The country part of the locale is formatted into the settings path pattern. When no
            // bitmap comes back from the assets, the icon keeps whatever the layout gives it.
            String countryCode = MultilangUtils.INSTANCE.getLocaleCountry(definedLocale);
            String flagIconPath = String.format(Settings.INSTANCE.getSTRING_FORMAT_FLAG_FILE_PATH(), countryCode);
            Bitmap countryFlag = BitmapUtils.getBitmapFromAsset(getContext(), flagIconPath);

            if (countryFlag != null) {
                ivLanguageMenuIcon.setImageBitmap(countryFlag);
            }

            TextView tvLanguageMenuLabel = view.findViewById(R.id.tvLanguageMenuLabel);
            tvLanguageMenuLabel.setText(MultilangUtils.INSTANCE.getLocaleName(definedLocale));

            // The text colour and text background are applied only when the template gives a
            // non-empty string, which is passed through checkColor before Color.parseColor.
            if (graphicsParams != null && !StringUtilities.isNullOrEmpty(graphicsParams.getTextColor()))
            {
                tvLanguageMenuLabel.setTextColor(Color.parseColor(ViewUtils.checkColor(graphicsParams.getTextColor())));
            }

            if (graphicsParams != null && !StringUtilities.isNullOrEmpty(graphicsParams.getTextBackgroundColor()))
            {
                tvLanguageMenuLabel.setBackgroundColor(Color.parseColor(ViewUtils.checkColor(graphicsParams.getTextBackgroundColor())));
            }

            //Set background gradient
            if (graphicsParams != null) {
                // This styles the shared llParentalControlBody, not the row, so the same
                // background is set again on each pass of the loop. Single type repeats the start
                // colour to give a flat fill, and gradient uses the template orientation from
                // start to end colour.
                if (graphicsParams.getBgType() == GraphicsParams.BgType.single) {
                    //single color
                    ViewUtils.setBackgroundDrawable(llParentalControlBody,
                            new DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{
                                            Color.parseColor(ViewUtils.checkColor(graphicsParams.getStartBackgroundColor())),
                                            Color.parseColor(ViewUtils.checkColor(graphicsParams.getStartBackgroundColor()))
                                    },
                                    graphicsParams.getOpacity(), 0));
                } else if (graphicsParams.getBgType() == GraphicsParams.BgType.gradient) {
                    //gradient color
                    ViewUtils.setBackgroundDrawable(llParentalControlBody,
                            new DrawableGradient(graphicsParams.getOrientation(),
                                    new int[]{
                                            Color.parseColor(ViewUtils.checkColor(graphicsParams.getStartBackgroundColor())),
                                            Color.parseColor(ViewUtils.checkColor(graphicsParams.getEndBackgroudColor()))
                                    },
                                    graphicsParams.getOpacity(), 0));
                } else {
                    //image
                    if (!StringUtilities.isNullOrEmpty(graphicsParams.getBackgroundImagePath()))
                    {
                        // The image type decodes the template's image path as the body background.
                        // With no path, it falls back to the start and end gradient below.
                        Bitmap bmpBackgroundImage = BitmapUtils.getBitmap(app, graphicsParams.getBackgroundImagePath());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmpBackgroundImage);

                        ViewUtils.setBackgroundDrawable(llParentalControlBody, bitmapDrawable);
                    }
                    else {
                        //other non single, non gradient, no background image path option
                        ViewUtils.setBackgroundDrawable(llParentalControlBody,
                                new DrawableGradient(graphicsParams.getOrientation(),
                                        new int[]{
                                                Color.parseColor(ViewUtils.checkColor(graphicsParams.getStartBackgroundColor())),
                                                Color.parseColor(ViewUtils.checkColor(graphicsParams.getEndBackgroudColor()))
                                        },
                                        graphicsParams.getOpacity(), 0));

                    }
                }
            }


            // Rows route clicks to onClick, while the cancel button keeps its own listener from
            // initView.
            view.setOnClickListener(this);

            llBody.addView(view);
            // Rows are added to llBody and list in the same order, so list index i is the i-th row
            // shown.
            list.add(view);
            // Hover handling is attached only when FileSystem.isJellyBean() returns true.
            if (FileSystem.isJellyBean()) {
                view.setOnHoverListener(hoverListener);
            }
        }
        // Appended after all rows, so repeated D-pad down stops on the cancel button.
        list.add(btnParentalCancel);
        if (FileSystem.isJellyBean()) {
            btnParentalCancel.setOnHoverListener(hoverListener);
        }
    }

    View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                {
                    Log.i("BradabexLanguageMenuPopupView", "onHover ACTION_HOVER_ENTER hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                    // Entering any item first runs the focus timeout at once, which removes the
                    // keyboard border so that only the hovered item is outlined.
                    timer.run();
                    // The view's current background is saved before the border replaces it. The
                    // view is stored at the same index in hoverViews, so exit can find it.
                    hoverBackgrounds.add(v.getBackground());
                    hoverViews.add(v);
                    ViewUtils.setBackgroundDrawable(v,  new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                    // Re-posting on each enter means that all hover borders are removed DELAY
                    // after the most recent enter.
                    timerHandler.removeCallbacks(removeHoverRunnable);
                    timerHandler.postDelayed(removeHoverRunnable, DELAY);
                }
                break;
                case MotionEvent.ACTION_HOVER_MOVE:
                {
                } break;
                case MotionEvent.ACTION_HOVER_EXIT:
                {
                    // If a key press or the timeout has already restored this view, there is
                    // nothing to undo on exit.
                    if (!hoverViews.contains(v)) {
                        break;
                    }
                    Log.i("BradabexLanguageMenuPopupView", "onHover ACTION_HOVER_EXIT hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
                    // The saved background is restored from the matching index, and then both
                    // entries are dropped so the two lists stay parallel.
                    ViewUtils.setBackgroundDrawable(v, hoverBackgrounds.get(hoverViews.indexOf(v)));
                    hoverBackgrounds.remove(hoverBackgrounds.get(hoverViews.indexOf(v)));
                    hoverViews.remove(v);
                } break;
            }

            // Returning false leaves the hover event unconsumed.
            return false;
        }
    };
    @Override
    ViewPart getViewPart() {
        return ViewPart.LANGUAGE_MENU;
    }

    @Override
    public void loadAnimGif(String _animGifPath) {

    }

    Runnable removeHoverRunnable = new Runnable() {
        public void run() {
            removeHoverBackground();
        }
    };
    /**
     * Restores each hovered view from the background saved at its index and then empties both
     * lists. onKeyDown calls this before handling any key, so hover and keyboard borders are not
     * shown together.
     */
    public void removeHoverBackground() {
        if (hoverBackgrounds != null)
            Log.i("BradabexLanguageMenuPopupView", "removeHoverBackground hoverBackgrounds.size()=" + String.valueOf(hoverBackgrounds.size()));
        if (hoverViews != null) {
            for (View view: hoverViews) {
                ViewUtils.setBackgroundDrawable(view, hoverBackgrounds.get(hoverViews.indexOf(view)));
            }
            hoverViews.clear();
            hoverBackgrounds.clear();
        }
    }

    /**
     * Returns the template text colour as an ARGB int, or -1 when there is none. As an int, -1 is
     * 0xFFFFFFFF, which is also opaque white.
     */
    private int getSeparatorColorFromTemplate(GraphicsParams graphicsParams) {
        int pixel = -1;
        if (graphicsParams != null && !StringUtilities.isNullOrEmpty(graphicsParams.getTextColor())) {
               pixel = Color.parseColor(ViewUtils.checkColor(graphicsParams.getTextColor()));
        }
        return pixel;
    }

    @Override
    public void onClick(View v) {
        Log.i("BradabexLanguageMenuPopupView", "onClick");
        // Only locale rows use this listener, so the tag is always the locale string set in
        // loadView.
        String newLocale = v.getTag().toString();
        String systemLocale = MultilangUtils.INSTANCE.getSystemLocale(getContext());
        RelativeLayout rootContainer = (RelativeLayout)ViewUtils.getActivityRootView(getContext());

        // The popup is detached before the locale is applied. With an empty system locale, it just
        // closes and nothing is applied.
        rootContainer.removeView(rootContainer.findViewWithTag(MultilangUtils.INSTANCE.getCONTENT_VIEW_TAG()));

        if (!StringUtilities.isNullOrEmpty(systemLocale)) {
            // Both branches apply the chosen locale and show the spinner, so picking the current
            // locale also re-applies it.
            if (!systemLocale.equals(newLocale)) {
                MultilangUtils.INSTANCE.updateLanguageAndRefreshUI(getContext(), newLocale, null, null);
                showProgressBarDialog(rootContainer);
            } else {
                MultilangUtils.INSTANCE.updateLanguageAndRefreshUI(getContext(), newLocale, null, null);
                showProgressBarDialog(rootContainer);
            }
        }
    }

    /**
     * Adds a large spinner centred in the activity root; nothing in this class removes it.
     */
    private void showProgressBarDialog(RelativeLayout rootContainer) {
        ProgressBar progressRing = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressRing.setLayoutParams(params);
        rootContainer.addView(progressRing);
        progressRing.setVisibility(View.VISIBLE);
    }

    @Override
    TextView[] getSubViews() {
        // This popup exposes no sub-views to BradabexView.
        return new TextView[0];
    }

    public void onKeyDown(int keyCode) {
        Log.d("BradabexLanguageMenuPopupView", "onKeyDown currentLocation=" + currentLocation);
        Log.d("BradabexLanguageMenuPopupView", "onKeyDown keyCode=" + keyCode);
        switch (keyCode)
        {
            // Clicks the focused item: a row applies its locale, and the cancel button closes the
            // popup. With no focus (-1), nothing is clicked, but the flag is still cleared and the
            // timer still stopped.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeHoverBackground();
                if (list.size() > 0 && this.currentLocation != -1) {
                    list.get(this.currentLocation).performClick();
                }
                BradabexActivity.switchToLanguageDialog = false;
                stopTimer();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                removeHoverBackground();
                // Each move pushes the focus timeout another DELAY into the future.
                restartTimer();
                // At index 0 nothing moves. From -1 the first press focuses index 0, not the last
                // item.
                if (this.currentLocation > 0) {
                    if (olbBackGround != null)
                        ViewUtils.setBackgroundDrawable(list.get(this.currentLocation), olbBackGround);
                    else if(this.currentLocation != -1)
                        list.get(this.currentLocation).setBackgroundResource(0);

                    this.currentLocation--;
                    olbBackGround = list.get(this.currentLocation).getBackground();
                    ViewUtils.setBackgroundDrawable(list.get(this.currentLocation), new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                }
                else if(this.currentLocation == -1)
                {
                    this.currentLocation += 1;
                    olbBackGround = list.get(this.currentLocation).getBackground();
                    ViewUtils.setBackgroundDrawable(list.get(this.currentLocation), new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                }
                // The view scrolls 50 px up whenever the new index is below 3. For example, moving
                // from 3 to 2 scrolls, but moving from 4 to 3 does not.
                if (this.currentLocation < 3)
                {
                    scrollView1.scrollBy(0, -50);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                removeHoverBackground();
                restartTimer();
                // The cancel button at list.size()-1 is the lower bound. From -1 the first press
                // focuses index 0.
                if (this.currentLocation < list.size()-1) {
                    // The > -1 check skips restoring when there was no focus, because
                    // olbBackGround can still hold the item from before a timeout.
                    if (olbBackGround != null && this.currentLocation > -1) {
                        ViewUtils.setBackgroundDrawable(this.list.get(this.currentLocation), olbBackGround);
                    } else if(this.currentLocation != -1) {
                        this.list.get(this.currentLocation).setBackgroundResource(0);
                    }

                    this.currentLocation++;
                    olbBackGround = list.get(this.currentLocation).getBackground();
                    ViewUtils.setBackgroundDrawable(list.get(this.currentLocation), new BradabexBorder(borderCornerRadius, borderStrokeWidth, borderStrokeColor).getDrawable());
                    // The view scrolls 50 px down only when the new index is above 3. For example,
                    // with three locales (indices 0 to 3), down never scrolls.
                    if(this.currentLocation > 3)
                    {
                        scrollView1.scrollBy(0, 50);
                    }
                }
                break;
            // Closes the popup the same way as the cancel button, after first clearing any hover
            // borders.
            case KeyEvent.KEYCODE_BACK:
                removeHoverBackground();
                RelativeLayout rootContainer = (RelativeLayout)ViewUtils.getActivityRootView(getContext());
                stopTimer();
                rootContainer.removeView(rootContainer.findViewWithTag(MultilangUtils.INSTANCE.getCONTENT_VIEW_TAG()));
                BradabexActivity.switchToLanguageDialog = false;
                break;
        }
    }

    /**
     * Removing the pending run before re-posting leaves at most one timeout queued, firing DELAY
     * after the latest press.
     */
    protected void restartTimer(){
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
        timerHandler.postDelayed(timer, DELAY);
    }

    /**
     * Called on every close path, so the focus timeout does not run after the popup has been
     * detached.
     */
    protected void stopTimer(){
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
        }
    }

    /**
     * Runs the focus timeout on the next handler turn instead of after DELAY.
     */
    protected void callTimer() {
        timerHandler.post(timer);
    }

    {
        // Restores the focused item's background and clears the keyboard selection
        timer = new Runnable() {
            @Override
            public void run() {
                // The restore only applies when something is focused; with no saved background,
                // the item's background is cleared instead.
                if(currentLocation >= 0){
                    if(olbBackGround != null)
                        ViewUtils.setBackgroundDrawable(list.get(currentLocation), olbBackGround);
                    //TODO is the condition below really necessary???
                    else if(currentLocation != -1)
                        list.get(currentLocation).setBackgroundResource(0);
                }
                // Resetting to -1 means the next up or down press starts again from index 0.
                currentLocation = -1;
            }
        };
    }
}
