/*
 * Draws and removes tile borders by swapping a view's background on the UI thread of a stored
 * Activity. A border-setting call reads the view's current background, remembers it along with the
 * view, and posts a Runnable that installs a BradabexBorder drawable or a supplied one. The
 * matching removeBorder calls restore that saved background or clear it. Because the activity,
 * saved background, bordered view and default drawable are shared fields, initBorder or
 * setActivity must run before the overloads that use the stored activity, and the no-argument
 * restore only undoes the latest set. getInstanse returns one lazily created shared instance.
 */
package com.bradabex.viggoandroidtvlauncher.addition;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;

public class BradabexTileBorderHandler {

    /**
     * Despite its name this holds a Drawable: the background last read from, or placed on, the
     * bordered view.
     */
    private Drawable SelectedView = null;
    private static BradabexTileBorderHandler bradabexTileBorderHandlerObject;
    private static final String TAG = BradabexTileBorderHandler.class.getSimpleName();
    private Activity activity;
    /**
     * Background saved by the last successful setBorder call; the later removeBorder calls restore
     * it.
     */
    private Drawable oldBackGround;
    /**
     * Default border drawable built by initBorder or setDrawable, used when no drawable is passed
     * in.
     */
    private GradientDrawable vDraw;
    private View borderView;

    public BradabexTileBorderHandler() {

    }

    public Drawable getSelectedView() {
        return SelectedView;
    }

    public void setSelectedView(Drawable view) {
        this.SelectedView = view;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void initBorder(Activity activity) {
        this.activity = activity;
    }

    public void initBorder(Activity activity, int Radius, int Width, int Color) {
        this.activity = activity;
        BradabexBorder border = new BradabexBorder(Radius, Width, Color);
        vDraw = border.getDrawable();

    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance; the public
     * constructor still allows separate instances.
     */
    public static synchronized BradabexTileBorderHandler getInstanse() {
        if (bradabexTileBorderHandlerObject == null) {
            bradabexTileBorderHandlerObject = new BradabexTileBorderHandler();
        }

        return bradabexTileBorderHandlerObject;
    }


    public Drawable setBorder(Activity activity, final View view, final int Radius, final int Width, final int Color) {

        // The old background is read on the calling thread and returned at once, while the swap
        // happens later on the UI thread; unlike the other overloads, this one leaves the saved
        // fields alone and returns null if either argument is null.
        Drawable OldBackground = null;
        if (view != null && activity != null) {
            OldBackground = view.getBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setBackgroundDrawable(view, new BradabexBorder(Radius, Width, Color).getDrawable());
                }
            });

        } else {
            if (activity == null || view == null)
                android.util.Log.e(TAG, "setBorder - activity or view are NULL");

        }

        // The activity is stored even when null, replacing the one the other overloads use.
        this.activity = activity;
        return OldBackground;
    }

    public Drawable setBorder(final View view, final int Radius, final int Width, final int Color) {
        // view must be non-null. The border is applied only when the view already has a background
        // and an activity is stored; otherwise nothing changes, and the background saved by an
        // earlier call, or null, is returned.
        SelectedView = view.getBackground();
        // The SelectedView field and the view's own background are both replaced with the border.
        if (SelectedView != null && activity != null) {
            oldBackGround = SelectedView;
            borderView = view;
            Runnable mUpdateResults = new Runnable() {
                @Override
                public void run() {
                    SelectedView = new BradabexBorder(Radius, Width, Color).getDrawable();
                    ViewUtils.setBackgroundDrawable(view, SelectedView);
                }

            };
            activity.runOnUiThread(mUpdateResults);

        } else {
            if (activity == null)
                android.util.Log.e(TAG, "setBorder - activity is NULL- use initBorder(Activity activity1) before ");

        }

        return oldBackGround;
    }

    public void setDrawable(BradabexBorder border) {
        vDraw = border.getDrawable();
    }

    public Drawable setBorder(final View view, final Drawable draw) {
        SelectedView = view.getBackground();
        if (SelectedView != null && activity != null) {
            oldBackGround = SelectedView;
            borderView = view;
            Runnable mUpdateResults = new Runnable() {
                @Override
                public void run() {
                    // A passed drawable wins over the default vDraw; if both are null, only an
                    // error is logged and the background stays as it is.
                    if (draw != null)
                        SelectedView = draw;
                    else if (vDraw != null)
                        SelectedView = vDraw;
                    else android.util.Log.e(TAG, "setBorder - drawable is NULL, please set drawable");
                    if (draw != null || vDraw != null)
                        ViewUtils.setBackgroundDrawable(view, SelectedView);
                }

            };
            activity.runOnUiThread(mUpdateResults);

        } else {
            if (activity == null)
                android.util.Log.e(TAG, "setBorder - activity is NULL- use initBorder(Activity activity1) before ");

        }

        return oldBackGround;
    }

    protected Drawable setBorder(final View view) {
        SelectedView = view.getBackground();
        // Background, default drawable and activity are all required; the log branches report the
        // first one missing, and a non-null activity there means the view had no background.
        if (SelectedView != null && vDraw != null && activity != null) {
            oldBackGround = SelectedView;
            borderView = view;
            Runnable mUpdateResults = new Runnable() {
                @Override
                public void run() {
                    SelectedView = vDraw;
                    ViewUtils.setBackgroundDrawable(view, SelectedView);
                }

            };
            activity.runOnUiThread(mUpdateResults);

        } else {
            if (vDraw == null)
                android.util.Log.e(TAG, "setBorder - Drawable is NULL use setBorder(BradabexTileView View, final int Radius, final int Width, final int Color");
            else if (activity != null)
                android.util.Log.e(TAG, "setBorder - SelectedView is NULL");
            else
                android.util.Log.e(TAG, "setBorder - activity is NULL- use initBorder(Activity activity1) before ");

        }

        return oldBackGround;
    }

    public void removeBorder(final View view, final Drawable oldBackGround) {
        Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                // A null saved background clears the view's background through resource id 0
                // instead of restoring one.
                if (view != null && oldBackGround != null)
                    ViewUtils.setBackgroundDrawable(view, oldBackGround);
                else if (view != null)
                    view.setBackgroundResource(0);
            }

        };
        // With no stored activity the Runnable is never posted, so the call does nothing.
        if (activity != null)
            activity.runOnUiThread(mUpdateResults);
    }

    /**
     * Same restore as the overload above, but run on the given activity, which is not stored.
     */
    public void removeBorder(Activity activity, final View view, final Drawable oldBackGround) {
        Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                if (view != null && oldBackGround != null)
                    ViewUtils.setBackgroundDrawable(view, oldBackGround);
                else if (view != null)
                    view.setBackgroundResource(0);
            }

        };
        if (activity != null)
            activity.runOnUiThread(mUpdateResults);
    }


    /**
     * Removes border from the current selected drawable, replacing it with the supplied drawable.
     *
     * @param oldBackGround the drawable to restore
     */
    protected void removeBorder(final Drawable oldBackGround) {
        // Needs a stored activity, since runOnUiThread is called on it without a null check.
        Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                // Acts only when a border is recorded in SelectedView; a null replacement clears
                // both the field and borderView's background.
                if (SelectedView != null && oldBackGround != null) {
                    SelectedView = oldBackGround;
                    if (borderView != null)
                        ViewUtils.setBackgroundDrawable(borderView, oldBackGround);
                } else if (SelectedView != null) {
                    SelectedView = null;
                    if (borderView != null)
                        borderView.setBackgroundResource(0);
                }
            }

        };
        activity.runOnUiThread(mUpdateResults);
    }

    /**
     * Removes border from the current selected drawable, restoring it to the last saved background
     */

    protected void removeBorder() {
        Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                if (SelectedView != null) {
                    // Puts the background saved by the last setBorder call back on the view it
                    // came from.
                    SelectedView = oldBackGround;
                    if (borderView != null)
                        ViewUtils.setBackgroundDrawable(borderView, oldBackGround);
                }
            }

        };
        activity.runOnUiThread(mUpdateResults);
    }

    protected void removeBorder(final View SelectedView) {
        Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                // The parameter shadows the SelectedView field, so this checks the passed view and
                // applies the saved oldBackGround to it rather than to borderView.
                if (SelectedView != null)
                    ViewUtils.setBackgroundDrawable(SelectedView, oldBackGround);
            }

        };
        activity.runOnUiThread(mUpdateResults);
    }
}
