/*
 * Base for the launcher's themed layouts, which gives each subclass a background and text colors
 * from the configured template section for the screen part it reports. The constructors cache the
 * application object, and onFinishInflate runs the subclass's initView and then applyTemplate.
 * applyTemplate reads the config, picks a section by getViewPart, sets a flat, gradient or image
 * background, and recolors the text views from getSubViews. For the header and the footer it also
 * records, application-wide, whether their icons should be black.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.GraphicsParams;
import com.bradabex.viggoandroidtvlauncher.object.Template;
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient;
import com.bradabex.viggoandroidtvlauncher.utilities.BitmapUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;

public abstract class BradabexView extends RelativeLayout {
    private final static String TAG = BradabexView.class.getSimpleName();

    //members
    public TViiiiApplication app;

    //region constructors

    public BradabexView(Context context) {
        super(context);
        init();
    }

    public BradabexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BradabexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    //endregion

    //region private members

    private void init() {
        // Throws ClassCastException if the application object is not a TViiiiApplication.
        app = (TViiiiApplication) getContext().getApplicationContext();
    }

    //endregion

    //region overrides methods

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView runs first so that any fields a subclass sets there already exist when
        // applyTemplate calls getSubViews.
        initView();
        applyTemplate();
    }

    //endregion


    private boolean isBackGroundBlack(int color) {
        // Weighted luminance turned into darkness from 0 (white) to 1 (black); mid grey
        // 128,128,128 gives 1 - 128/255 ≈ 0.498, so it counts as light and the method returns
        // true, which the callers use to make icons black.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5; // It's a light color
    }

    //region abstract methods
    protected abstract void initView();

    public abstract void loadView();

    public abstract void loadAnimGif(String animGifPath);

    //endregion

    //region protected and public methods

    public void applyTemplate() {
        Log.d(TAG, "applyTemplate");

        Config cfg = DataManager.INSTANCE.getConfig().getValue();
        // With no config yet, nothing is applied and the view keeps whatever background it already
        // had.
        if (cfg == null)
            return;

        GraphicsParams gfx = null;
        ViewPart part = getViewPart();
        Template t = cfg.getTemplate();
        TextView[] children = getSubViews();

        switch (part) {
            case HEADER:
                gfx = t.getHeader();
                // A header with no start color gets non-black icons; otherwise the start color
                // alone decides, even for gradients.
                if (StringUtilities.isNullOrEmpty(gfx.getStartBackgroundColor())) {
                    TViiiiApplication.Companion.setAreHeaderIconsBlack(false);
                } else {
                    TViiiiApplication.Companion.setAreHeaderIconsBlack(isBackGroundBlack(Color.parseColor(ViewUtils.checkColor(gfx.getStartBackgroundColor()))));
                }
                break;
            case BODY:
                gfx = t.getBody();
                break;
            case FOOTER:
                gfx = t.getFooter();
                if (StringUtilities.isNullOrEmpty(gfx.getStartBackgroundColor())) {
                    TViiiiApplication.Companion.setAreFooterIconsBlack(false);
                } else {
                    TViiiiApplication.Companion.setAreFooterIconsBlack(isBackGroundBlack(Color.parseColor(ViewUtils.checkColor(gfx.getStartBackgroundColor()))));
                }
                break;
            case LANGUAGE_MENU:
                gfx = t.getLanguageMenuPopup();
                break;
            case PARENTAL_CONTROL:
                gfx = t.getParentalControlPopup();
                break;
            case TILE:
                // TILE is only valid on a BradabexTileView, since it reads that view's own template.
                gfx = ((BradabexTileView) this).getTemplate();
                break;
            case ANIM_GIF:
                gfx = t.getBody();
                break;
        }

        //region 1) check the view background type and apply it to view
        try {
            Log.d(TAG, "gfx.getBgType() =" + gfx.getBgType());

            // Passing the start color as both stops of the gradient gives a flat color.
            if (gfx.getBgType() == GraphicsParams.BgType.single) {
                DrawableGradient background = new DrawableGradient(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.parseColor(ViewUtils.checkColor(gfx.getStartBackgroundColor())), Color.parseColor(ViewUtils.checkColor(gfx.getStartBackgroundColor()))},
                        gfx.getOpacity(),
                        0);
                ViewUtils.setBackgroundDrawable(this, background);
            } else if (gfx.getBgType() == GraphicsParams.BgType.gradient) {
                DrawableGradient background = new DrawableGradient(
                        gfx.getOrientation(),
                        new int[]{Color.parseColor(ViewUtils.checkColor(gfx.getStartBackgroundColor())), Color.parseColor(ViewUtils.checkColor(gfx.getEndBackgroudColor()))},
                        gfx.getOpacity(),
                        0);
                ViewUtils.setBackgroundDrawable(this, background);
            } else {
                // Neither single nor gradient: an image path wins, and with no image the start and
                // end colors are used as a gradient.
                if (!StringUtilities.isNullOrEmpty(gfx.getBackgroundImagePath())) {
                    Bitmap bgImage = BitmapUtils.getBitmap(app, gfx.getBackgroundImagePath());
                    BitmapDrawable background = new BitmapDrawable(getResources(), bgImage);
                    // For ANIM_GIF, the image path goes to loadAnimGif instead, and the decoded
                    // bitmap is not used.
                    if (!part.equals(ViewPart.ANIM_GIF))
                        ViewUtils.setBackgroundDrawable(this, background);
                    else
                        loadAnimGif(gfx.getBackgroundImagePath());
                } else {
                    DrawableGradient background = new DrawableGradient(
                            gfx.getOrientation(),
                            new int[]{Color.parseColor(ViewUtils.checkColor(gfx.getStartBackgroundColor())), Color.parseColor(ViewUtils.checkColor(gfx.getEndBackgroudColor()))},
                            gfx.getOpacity(),
                            0);
                    ViewUtils.setBackgroundDrawable(this, background);
                }
            }
        } catch (Exception e) {
            // A bad color string or a missing section is only logged, and the text colors below
            // are still attempted.
            Log.e(TAG, "applyTemplate: failed to apply background", e);
        }
        //endregion

        //region 2) check the subviews text color and background color and apply it to subviews
        int textColor = 0;
        int textBackgroundColor = 0;

        try {
            textColor = Color.parseColor(ViewUtils.checkColor(gfx.getTextColor()));
        } catch (Exception ignored) {
        }
        try {
            textBackgroundColor = Color.parseColor(ViewUtils.checkColor(gfx.getTextBackgroundColor()));
        } catch (Exception ignored) {
        }

        // getSubViews may return null, as BradabexTileViewWithHandler does, and null entries are
        // skipped.
        if (children != null)
            for (TextView tV : children) {
                if (tV != null) {
                    if (textColor != 0)
                        tV.setTextColor(textColor);

                    if (textBackgroundColor != 0)
                        tV.setBackgroundColor(textBackgroundColor);
                }
            }
        //endregion
    }

    //endregion

    //region abstract methods
    abstract TextView[] getSubViews();

    /**
     * Chooses which template section applyTemplate reads for this view.
     */
    abstract ViewPart getViewPart();

    //endregion

    //region enums
    public enum ViewPart {
        TILE,
        HEADER,
        BODY,
        FOOTER,
        PARENTAL_CONTROL,
        LANGUAGE_MENU,
        ANIM_GIF
    }

    //endregion
}
