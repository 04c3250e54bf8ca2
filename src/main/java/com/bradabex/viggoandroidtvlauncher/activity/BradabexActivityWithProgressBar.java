/*
 * Shows an update progress bar whose value comes from progress broadcasts. onCreate subscribes the
 * activity to the shared ObservableObject singleton. onResume looks up the views, registers the
 * receiver and hides the bar. The receiver reads the percentage, rebroadcasts it under another
 * action and passes that intent to ObservableObject.updateValue; update() then shows the bar, sets
 * it, and hides it again at 100 or more. Subclasses need a layout with pbSmartManager and
 * tvSystemStatusTitle, since both hide and display dereference them.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.utilities.ObservableObject;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView;

import java.util.Observable;
import java.util.Observer;

public abstract class BradabexActivityWithProgressBar extends BradabexActivity implements Observer {

    static final String TAG1 = BradabexActivityWithProgressBar.class.getSimpleName();
    /**
     * When true and the layout has tvSmartManager1, a "NN%" label is shown beside the bar; it must
     * be set before onResume, where that view is looked up.
     */
    public boolean isNewProgress = false;
    private ProgressBar pbProgress;
    private TextView tvSmartManager;
    private BradabexTextView tvSystemStatusTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObservableObject.getInstance().addObserver(this);
    }

    /**
     * Built during instance initialisation and used only by the registration in onResume.
     */
    IntentFilter filter = new IntentFilter(Settings.INSTANCE.getINTENT_SMART_MANAGER_PROGRESS_UPDATE());

    private BroadcastReceiver updateProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, so the bar appears at zero rather than being skipped.
            int progress = intent.getIntExtra(Settings.INSTANCE.getINTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY(), 0);
            Log.d(TAG, "ProgressReceiver on recive progress" + progress);
            // The new intent keeps the same extra key, so update() reads it exactly as this
            // receiver did.
            Intent i = new Intent(Settings.INSTANCE.getINTENT_UPDATE_PROGRESS_BAR());
            i.putExtra(Settings.INSTANCE.getINTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY(), progress);
            context.sendBroadcast(i);
            ObservableObject.getInstance().updateValue(i);
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // The cast expects the data to be an Intent; any other payload throws ClassCastException
        // here.
        int progress = ((Intent) data).getIntExtra(Settings.INSTANCE.getINTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY(), 0);
        // Relies on onResume having found pbProgress and tvSystemStatusTitle.
        displayProgressBar();
        Log.d(TAG, "displayProgressBar");
        pbProgress.setProgress(progress);
        Log.d(TAG, "setProgress " + progress);
        if (isNewProgress && tvSmartManager != null) {
            tvSmartManager.setText(String.valueOf(progress) + "%");
        }
        // For example, progress 100 is first drawn, then the bar, title and label are hidden in
        // the same call.
        if (progress >= 100) {
            hideProgressBar();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        pbProgress = (ProgressBar) findViewById(R.id.pbSmartManager);
        tvSystemStatusTitle = findViewById(R.id.tvSystemStatusTitle);
        try {
            // Outside new-progress mode tvSmartManager is not looked up, so the null checks
            // elsewhere skip the label.
            if (isNewProgress) {
                tvSmartManager = (TextView) findViewById(R.id.tvSmartManager1);
            }
        } catch (Exception e) {
        }
        // Paired with the unregister in onDestroy.
        registerReceiver(updateProgressReceiver, filter);
        // Each resume starts with the bar hidden until a progress value arrives.
        hideProgressBar();
        super.onResume();

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    protected void hideProgressBar() {
        tvSystemStatusTitle.setText(getString(R.string.title_stb_is_updated));
        pbProgress.setVisibility(View.INVISIBLE);
        tvSystemStatusTitle.setVisibility(View.INVISIBLE);
        if (isNewProgress && tvSmartManager != null) tvSmartManager.setVisibility(View.INVISIBLE);
    }

    private void displayProgressBar() {
        tvSystemStatusTitle.setText(getString(R.string.title_stb_is_updating));
        pbProgress.setVisibility(View.VISIBLE);
        if (isNewProgress && tvSmartManager != null) tvSmartManager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the observer registration made in onCreate.
        ObservableObject.releseObservable(this);
        unregisterReceiver(updateProgressReceiver);
    }
}
