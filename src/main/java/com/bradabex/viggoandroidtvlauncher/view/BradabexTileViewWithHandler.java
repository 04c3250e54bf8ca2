/*
 * Shows a tile whose text cycles through news items, fading from one item to the next every five
 * seconds while the tile is active. initView finds the switcher and reads the news list from
 * DataManager. loadView gives the switcher its fade animations and a factory for its text views.
 * activate then posts a repeating task that fills the hidden view and reveals it, and deactivate
 * cancels that task. The news list is static, so every instance shares it, and a reload by any
 * instance replaces it for all of them.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.News;
import com.bradabex.viggoandroidtvlauncher.object.Point;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;

import java.util.List;

public class BradabexTileViewWithHandler extends BradabexTileView implements Dynamic {

    private final static String TAG = BradabexTileViewWithHandler.class.getSimpleName();

    //members
    private TextSwitcher tsNews;
    private NewsTextSwitch newsTextSwitch;
    /**
     * Position of the next item to show in newsDB; the task increments it after each item and
     * resets it to 0 once it reaches the list size.
     */
    private int newsIndex;
    /**
     * Created on the first activate; the news task reposts itself through this same handler.
     */
    private Handler newsTextSwitchHandler;
    public static List<News> newsDB;


    public BradabexTileViewWithHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BradabexTileViewWithHandler(Context context, Tile t, Point appSize, Point cellSize) {
        super(context, t, appSize, cellSize);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");

        tsNews = findViewById(R.id.tsNews);
        newsDB = DataManager.INSTANCE.getNews().getValue();
    }

    @Override
    public void loadAnimGif(String animGifPath) {
    }

    @Override
    public void loadView() {
        Log.d(TAG, "loadView");
        Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        tsNews.setInAnimation(in);
        tsNews.setOutAnimation(out);
        // Setting a ViewSwitcher factory builds its two children at once, so loadView must run
        // after initView (which sets tsNews) and before activate, whose task reads those children
        // by index.
        tsNews.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Right-to-left locales align the news text to the right edge, others to the left,
                // and both center it vertically.
                if (MultilangUtils.INSTANCE.isCurrentLocaleRTL(getContext())) {
                    textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                } else {
                    textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                }
                ViewUtils.setTextAppearance(getContext(), textView, R.style.TViiiiNewsText);
                setTextColorForView(textView);
                setTextBackgroundColorForView(textView);
                textView.setFocusable(false);
                // Neither the text view nor, in touch mode, the switcher takes focus.
                tsNews.setFocusableInTouchMode(false);
                return textView;
            }
        });
    }

    //region private methods

    private void startNewsAnimation() {
        // The handler and task are created once and reused, so stopNewsAnimation can later remove
        // that same runnable; the new Handler uses the looper of the thread that calls activate.
        if (newsTextSwitchHandler == null)
            newsTextSwitchHandler = new Handler();
        if (newsTextSwitch == null)
            newsTextSwitch = new NewsTextSwitch();

        newsTextSwitchHandler.postDelayed(newsTextSwitch, 500);
    }

    private void stopNewsAnimation() {
        // A deactivate before any activate finds no handler and does nothing.
        if (newsTextSwitchHandler != null)
            newsTextSwitchHandler.removeCallbacks(newsTextSwitch);
    }
    //endregion

    //region abstract methods overwriting

    @Override
    public void activate() {
        startNewsAnimation();
    }

    @Override
    public void deactivate() {
        stopNewsAnimation();

    }

    @Override
    public void simulateBuyClick(View clickedView) {
    }

    @Override
    public boolean HandleBackPressed() {
        return false;
    }

    /**
     * Returning null makes applyTemplate skip its text recoloring; the news views get their colors
     * in the factory instead.
     */
    @Override
    TextView[] getSubViews() {
        return null;
    }

    /**
     * Shows one news item per run, then schedules itself again, so the cycle continues until
     * stopNewsAnimation removes it.
     */
    private class NewsTextSwitch implements Runnable {
        @Override
        public void run() {
            try {
                if (newsDB == null)
                    newsDB = DataManager.INSTANCE.getNews().getValue();
                else if (newsIndex >= newsDB.size()) {
                    newsDB = DataManager.INSTANCE.getNews().getValue();
                    newsIndex = 0;
                }

                // The hidden view that showNext will reveal, so its text must be set first (the
                // host's ViewAnimator keeps the shown child where getNextView does not read it).
                TextView currText = (TextView) tsNews.getChildAt(1 - tsNews.getDisplayedChild());
                // An empty list blanks the text, but the switch still runs and the task keeps
                // polling.
                if (newsDB.size() != 0) {
                    String news = newsDB.get(newsIndex++).getText().getLocalizedText(getContext());
                    currText.setText(Html.fromHtml(news), TextView.BufferType.NORMAL);
                } else {
                    currText.setText("");
                }
                tsNews.showNext();
            } catch (Exception ex) {
            } finally {
                // Any exception in the body is ignored, and this repost still happens, so one bad
                // item or a missing list does not stop the cycle.
                newsTextSwitchHandler.postDelayed(this, 5000);
            }
        }
    }

    //endregion
}
