/*
 * Shows a content view as an overlay inside a transparent, full-screen, clickable wrapper. show
 * adds the wrapper to the activity's root view and dismiss removes it. The content is either
 * centered or placed just above an anchor view, at the anchor's left edge. A click the content
 * doesn't consume lands on the wrapper, dismisses the overlay and clears two static dialog flags
 * on BradabexActivity.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity;
import com.bradabex.viggoandroidtvlauncher.object.Point;
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils;

public class BradabexPopUpView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = BradabexPopUpView.class.getSimpleName();
    private View contentView;
    private View anchorView;
    private Context context;
    private RelativeLayout wrapperView;
    private RelativeLayout rootView;
    private boolean isCentered;
    private int fixedContentViewWidth;
    private int fixedContentViewHeight;
    private String contentViewTag;
    private int protectedScreenId;
    /**
     * Leaves the fixed sizes at 0, so non-centered content wraps its own size, and
     * protectedScreenId at 0, so any click on the wrapper dismisses.
     */
    public BradabexPopUpView(Context context, View contentView, View anchorView, boolean isCentered, String contentViewTag) {
        super(context);
        this.context = context;
        this.rootView = ViewUtils.getActivityRootView(context);
        this.contentView = contentView;
        this.anchorView = anchorView;
        this.isCentered = isCentered;
        this.contentViewTag = contentViewTag;
        initWrapperView(context);
    }

    public BradabexPopUpView(Context context, View contentView, int fixedContentViewWidth, int fixedContentViewHeight, View anchorView, boolean isCentered, String contentViewTag, int protectedScreenId) {
        super(context);
        this.fixedContentViewWidth = fixedContentViewWidth;
        this.fixedContentViewHeight = fixedContentViewHeight;
        this.protectedScreenId = protectedScreenId;
        this.context = context;
        try{
        this.rootView = ViewUtils.getActivityRootView(context);
        } catch (Exception e){
            // If the root view can't be found, the anchor becomes the host, which requires the
            // anchor to be a RelativeLayout for this cast.
            this.rootView = (RelativeLayout)anchorView;
        }        
        this.contentView = contentView;
        this.anchorView = anchorView;
        this.isCentered = isCentered;
        this.contentViewTag = contentViewTag;
        initWrapperView(context);
    }

    public void show(){
        Log.d(TAG, "show");
        if(isCentered){
            wrapperView.setGravity(Gravity.CENTER);
        }
        else{
            Point anchorLocation = ViewUtils.getViewLocationOnTheScreen(anchorView);
            // Measuring first makes getMeasuredHeight valid before the content has been laid out.
            ViewUtils.forceMeasureView(context, contentView);
            // A fixed size of 0 or less falls back to WRAP_CONTENT.
            RelativeLayout.LayoutParams layoutParams = 
                    new RelativeLayout.LayoutParams(
                            fixedContentViewWidth > 0 ? fixedContentViewWidth : RelativeLayout.LayoutParams.WRAP_CONTENT 
                        ,   fixedContentViewHeight > 0 ? fixedContentViewHeight : RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The 30 is subtracted only from the measured height, never from a fixed one. With the
            // anchor at y 600, a fixed height of 200 gives 600 - 200 - 5 = 395, and a measured
            // height of 130 gives 600 - 100 - 5 = 495.
            layoutParams.topMargin = 
                    anchorLocation.getY() 
                            - (fixedContentViewHeight > 0 ? fixedContentViewHeight : contentView.getMeasuredHeight() - 30) 
                            - 5;        
            layoutParams.leftMargin = anchorLocation.getX();
            contentView.setLayoutParams(layoutParams);
        }
        // A view can have only one parent, so calling show twice without dismiss makes addView
        // throw.
        rootView.addView(wrapperView);
    }

    public void dismiss(){
        Log.d(TAG, "dismiss");
        rootView.removeView(wrapperView);
    }

    private void initWrapperView(Context context) {
        wrapperView = new RelativeLayout(context);
        wrapperView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        wrapperView.setBackgroundColor(Color.TRANSPARENT);
        wrapperView.setOnClickListener(this);
        wrapperView.setTag(contentViewTag);
        // contentView must not already have a parent, or addView throws.
        wrapperView.addView(contentView);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick v= " + v.getId());        
        Log.d(TAG, "protectedScreenId= " + protectedScreenId);        
        // a protectedScreenId of -2 keeps the pop-up open on outside clicks
        if(protectedScreenId != -2) dismiss();    
        // These flags are cleared on every click, even when a protected pop-up stays open.
        BradabexActivity.switchToLanguageDialog = false;
        BradabexActivity.switchToPrentalDialog = false;
        
    }
}
