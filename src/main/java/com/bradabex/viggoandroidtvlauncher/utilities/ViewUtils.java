package com.bradabex.viggoandroidtvlauncher.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.object.Point;

public class ViewUtils {

    /**
     * Gets root view of activity which contains this context.
     *
     * @param context activity context
     * @return layout view
     */
    public static RelativeLayout getActivityRootView(Context context) {
        // The context must be an Activity whose content view has a RelativeLayout as its first
        // child; otherwise a cast throws.
        Activity activity = getActivityFromContext(context);
        View root = activity.findViewById(android.R.id.content);
        ViewGroup viewGroup = (ViewGroup) root;
        return (RelativeLayout) viewGroup.getChildAt(0);
    }

    /**
     * Get view location on screen. It consists of left top
     * corner coordinates.
     *
     * @param view view to locate
     * @return location (left top corner coordinates); Point.x - left coordinate, Point.y - top coordinate
     */
    public static Point getViewLocationOnTheScreen(View view) {
        int[] coords = new int[2];
        // The coordinates are absolute screen pixels, not relative to the parent.
        view.getLocationOnScreen(coords);
        return new Point(coords[0], coords[1]);
    }

    /**
     * Forces the view to be measured immediately, bounded by the screen
     * width and height.
     *
     * @param context activity context
     * @param view view to measure
     */
    public static void forceMeasureView(Context context, View view) {
        Activity activity = getActivityFromContext(context);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
    }

    /**
     * Set text color as a property for all of the
     * views which are attached to given ViewGroup as children (excluding buttons
     * and the order movie text view).
     *
     * @param viewGroup view container
     * @param color text color
     */
    public static void setTextColorForChildrenViews(ViewGroup viewGroup, int color) {
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = viewGroup.getChildAt(i);

            // This check must come before the TextView check because Button extends TextView.
            // Skipped views keep their colour, and so does their whole subtree.
            if (v instanceof Button || v.getId() == R.id.tvOrderMovie) {
                continue;
            }

            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ViewGroup) {
                // Nested containers are walked recursively, so TextViews at any depth are
                // coloured.
                setTextColorForChildrenViews((ViewGroup) v, color);
            }
        }
    }

    /**
     * Converts Context instance to Activity instance.
     *
     * @param context activity context
     * @return activity instance
     */
    private static Activity getActivityFromContext(Context context) {
        // This is a plain cast, so any non-Activity context, such as the application context,
        // throws ClassCastException.
        return (Activity) context;
    }

    /**
     * Create {@link TextView} with given properties .
     *
     * @param context  activity context
     * @param width    view width
     * @param height   view height
     * @param bgColor  view background color
     */
    public static View createHorizontalSeparatorView(
            Context context,
            int width, int height, int bgColor) {
        // A plain TextView with a background colour serves as the separator bar. The LinearLayout
        // params assume a LinearLayout parent.
        TextView textView = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        textView.setLayoutParams(params);
        textView.setBackgroundColor(bgColor);

        return textView;
    }

    /**
     * Used to support API levels lower than Jelly Bean to set view background.
     *
     * @param view       view for which background will be set
     * @param background corresponding background
     */
    public static void setBackgroundDrawable(View view, Drawable background) {
        final int sdk = android.os.Build.VERSION.SDK_INT;
        // setBackground exists only from API 16; older releases need the deprecated setter.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Used to support API levels lower M to set text appearance.
     *
     * @param context Context use to get view text appearance
     * @param view   text view for which it will be applied
     * @param resid resource id to set
     */
    public static void setTextAppearance(Context context, TextView view, int resid) {
        // setTextAppearance(int) exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(resid);
        } else {
            view.setTextAppearance(context, resid);
        }
    }

    /**
     * Used to support API levels lower M to set text appearance.
     *
     * @param context Context use to get view text appearance
     * @param view   button for which it will be applied
     * @param resid resource id to set
     */
    public static void setTextAppearance(Context context, Button view, int resid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(resid);
        } else {
            view.setTextAppearance(context, resid);
        }
    }

    public static String checkColor(String color) {
        // Anything not starting with '#' or shorter than 7 characters becomes black: "#FFF" gives
        // "#000000", while "#80FF0000" is kept. The input must be non-empty because charAt(0) is
        // read first.
        if (color.charAt(0) != '#' || color.length() < 7) {
            color = "#000000";
        }
        return color;
    }

    /**
     * Scales only this view's own size and margins; ScaleViews handles the children. A width or
     * height of zero or less (MATCH_PARENT -1, WRAP_CONTENT -2) is left alone so those flags
     * survive. Casting truncates, so 75 * 1.5 = 112.5 gives 112. Layout params of any other type
     * are left unchanged.
     */
    public static void ScaleOneViewWithOutChildren(View viewToScale, double factor) {
        // Views in Linear and Relative layouts have different layout parameters
        if (viewToScale.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewToScale.getLayoutParams();

                if(layoutParams.width > 0) {
                    layoutParams.width = (int) ((double) layoutParams.width * factor);
                }
                if(layoutParams.height > 0) {
                    layoutParams.height = (int) ((double) layoutParams.height * factor);
                }

                layoutParams.setMargins(
                        (int) ((double) layoutParams.leftMargin * factor),
                        (int) ((double) layoutParams.topMargin * factor),
                        (int) ((double) layoutParams.rightMargin * factor),
                        (int) ((double) layoutParams.bottomMargin * factor)
                );
                viewToScale.setLayoutParams(layoutParams);
        } else if (viewToScale.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewToScale.getLayoutParams();

                // The weather icon is scaled from a fixed base size of 170
                if(viewToScale == viewToScale.findViewById(R.id.bradabex_weather_icon)) {
                    if(layoutParams.width > 0) {
                        // The size is recomputed from 170 rather than the current value, so
                        // repeated calls don't compound: factor 0.5 gives 85 every time. The
                        // margins below still scale from their current values.
                        layoutParams.width = (int) ((double) 170 * factor);
                    }
                    if(layoutParams.height > 0) {
                        layoutParams.height = (int) ((double) 170 * factor);
                    }

                    layoutParams.setMargins(
                            (int) ((double) layoutParams.leftMargin * factor),
                            (int) ((double) layoutParams.topMargin * factor),
                            (int) ((double) layoutParams.rightMargin * factor),
                            (int) ((double) layoutParams.bottomMargin * factor)
                    );
                    viewToScale.setLayoutParams(layoutParams);
                } else {
                    if(layoutParams.width > 0) {
                        layoutParams.width = (int) ((double) layoutParams.width * factor);
                    }
                    if(layoutParams.height > 0) {
                        layoutParams.height = (int) ((double) layoutParams.height * factor);
                    }

                    layoutParams.setMargins(
                            (int) ((double) layoutParams.leftMargin * factor),
                            (int) ((double) layoutParams.topMargin * factor),
                            (int) ((double) layoutParams.rightMargin * factor),
                            (int) ((double) layoutParams.bottomMargin * factor)
                    );
                    viewToScale.setLayoutParams(layoutParams);
                }
        }
    }

    public static void ScaleViews(Context context, View tileGridView, double factor) {
        // tileGridView must be a ViewGroup. Each child is scaled once, then containers recurse, so
        // every descendant is scaled depth first.
        for (int i = 0; i < ((ViewGroup) tileGridView).getChildCount(); i++) {
            View view = ((ViewGroup) tileGridView).getChildAt(i);

            ScaleOneViewWithOutChildren(view, factor);

            if (view instanceof RelativeLayout || view instanceof LinearLayout || view instanceof ConstraintLayout) {
                // getResourceEntryName throws for views without a resource id; the catch keeps
                // that logging failure from stopping the scaling.
                try {
                    Log.d("Scale", "view to scale " + context.getResources().getResourceEntryName(view.getId()) + " scale = " + factor + " " + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ScaleViews(context, view, factor);
            }
        }
    }


    /**
     * Converts the width and height of the view's layout parameters with
     * {@link #convertToDP(int)}, keeping its relative layout rules.
     *
     * @param pointerHalo view containing attributes to convert
     */
    public static void convertViewToDPFromPX(View pointerHalo) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointerHalo.getLayoutParams();
        RelativeLayout.LayoutParams tmpLayoutParams = new RelativeLayout.LayoutParams(0, 0);

        // The first 22 rule slots are saved aside and written back after the size change, so the
        // view's relative positioning rules are kept.
        for (int i = 0; i < 22; i++) {
            tmpLayoutParams.addRule(i, layoutParams.getRules()[i]);
        }

        layoutParams.width = ViewUtils.convertToDP(layoutParams.width);
        layoutParams.height = ViewUtils.convertToDP(layoutParams.height);

        for (int i = 0; i < 22; i++) {
            layoutParams.addRule(i, tmpLayoutParams.getRules()[i]);
        }

        pointerHalo.setLayoutParams(layoutParams);
    }

    /**
     * Applies a dip dimension conversion to the value using the system
     * {@link DisplayMetrics}.
     *
     * @param pixelValue value to convert
     * @return converted value
     */
    public static int convertToDP(int pixelValue) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The result is truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelValue, metrics);
    }
}
