/*
 * Rotates news items through a two-child TextSwitcher with slide animations. activate stores the
 * list, builds the switcher's text-view factory and posts a NewsTextSwitch runnable. The runnable
 * first fires after 500 ms and then reschedules itself every 5 seconds, writing the next item into
 * the hidden child before calling showNext. deactivate removes both children and the pending
 * runnable, which lets a later activate add fresh children.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager;
import com.bradabex.viggoandroidtvlauncher.object.News;

import java.util.List;

public class BradabexNewsView extends TextSwitcher {

    private static final String TAG = BradabexNewsView.class.getSimpleName();
    public List<News> newsDB;
    /**
     * Position of the next item. It is not reset on activate and wraps to 0 once it reaches the
     * list size, so a list of 3 shows items 0, 1, 2, 0 and so on.
     */
    private int newsIndex;
    private NewsTextSwitch newsTextSwitch;
    private Handler newsTextSwitchHandler;
    private Context context;

    public BradabexNewsView(Context context) {
        super(context);
        this.context = context;
    }

    public BradabexNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void loadView() {
        Log.d(TAG, "loadNews");
        Animation in = AnimationUtils.loadAnimation(context, R.anim.anim_slide_left_to_right_show);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.anim_slide_left_to_right_hide);

        setInAnimation(in);
        setOutAnimation(out);
        // setFactory creates the two TextView children the switcher alternates between. A
        // ViewSwitcher refuses a third child, so calling this again without deactivate's
        // removeAllViews throws, and activate catches that.
        setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                TextView t = new TextView(context);

                t.setMaxLines(3);
                t.setEllipsize(TextUtils.TruncateAt.END);
                t.setTextSize(20.0f);
                t.setTextColor(Color.WHITE);
                t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                t.setGravity(Gravity.CENTER);
                t.setFocusable(false);
                t.setFocusableInTouchMode(false);
                return t;
            }

        });

    }

    private void startNewsAnimation() {
        // The handler and runnable are created once and reused, so removeCallbacks in
        // stopNewsAnimation targets the same runnable instance that was posted; the no-argument
        // Handler binds to the calling thread's Looper.
        if (newsTextSwitchHandler == null) newsTextSwitchHandler = new Handler();

        if (newsTextSwitch == null) newsTextSwitch = new NewsTextSwitch();

        newsTextSwitchHandler.postDelayed(newsTextSwitch, 500);
    }

    private void stopNewsAnimation() {
        if (newsTextSwitchHandler != null) newsTextSwitchHandler.removeCallbacks(newsTextSwitch);
    }

	public void activate(List<News> newsDB){
		Log.v("BradabexNewsView","A C T I V A T E NEWS");
        this.newsDB = newsDB;
        try{
            loadView();            
            startNewsAnimation();
        } catch (Exception e){
            e.printStackTrace();
        }
	}

	public void deactivate(){
		Log.v("BradabexNewsView","D E A C T I V A T E NEWS");
        removeAllViews();        
        stopNewsAnimation();
	}

    private class NewsTextSwitch implements Runnable {
        public void run() {
            try {
                if (newsIndex >= newsDB.size()) newsIndex = 0;
                // The child not shown: the host's ViewAnimator keeps the shown child for getDisplayedChild,
                // while getNextView reads a field it never moves (every item went into child 1, child 0 showed blank).
                TextView t = (TextView) getChildAt(1 - getDisplayedChild());
                // An empty list shows blank text instead of an item.
                if (newsDB.size() != 0) {
                    t.setText(Html.fromHtml(newsDB.get(newsIndex++).getText().getLocalizedTextValue(LocaleManager.Companion.getInstance().getLocale(context), context)), TextView.BufferType.NORMAL);
                } else {
                    t.setText("");
                }
                showNext();
            } catch (Exception e) {
            } finally {
                // Rescheduling sits in finally, so the rotation continues even when an item fails
                // or the list is null; only stopNewsAnimation ends it.
                newsTextSwitchHandler.postDelayed(this, 5000);
            }
        }
    }
}
