/*
 * Opens one launcher tile at full size inside a panel, optionally as a floating window. onCreate
 * reads a tile index from the "TileID" intent extra and looks the tile up in the DataManager
 * config. When the config's TV template type is 2, it shrinks and positions the window before
 * inflating the layout. The tile is then turned into a view, stretched to fill the panel and, if
 * it implements Dynamic, activated. onStart records in Preferences that messages are open.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Point;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.parse.ObjectConverter;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;
import com.bradabex.viggoandroidtvlauncher.view.BradabexHeaderView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView;

public class BradabexScrollActivityToShowRelativeLay extends Activity {

    private static final String TAG = BradabexScrollActivityToShowRelativeLay.class.getSimpleName();
    private LauncherPanel RlAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tile tile = null;
        int rawScreenId;
        TViiiiApplication TViiiiApp;

        TViiiiApp = (TViiiiApplication) getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Get the tile id from the intent extras */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String s = bundle.getString("TileID");
            // TileID must be a decimal string, and -1 means no tile is shown; a missing or
            // non-numeric value makes parseInt throw.
            rawScreenId = Integer.parseInt(s);

            Log.d(TAG, "rawScreenId=" + rawScreenId);

            if (rawScreenId != -1)
                tile = DataManager.INSTANCE.getConfig().getValue().getTiles().get(rawScreenId);

        }

        // The theme and window attributes are set before setContentView so that the floating style
        // applies to the inflated layout.
        if (DataManager.INSTANCE.getConfig().getValue().getTVTemplateType() == 2) {
            setTheme(R.style.FloatingActivity);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Sizes are base values multiplied by the application's scale factor and cut to int;
            // with scale 0.75 the window is 1080x600 at offset x=213, y=48.
            params.width = (int) (1440.0 * TViiiiApplication.Companion.getScale());
            params.height = (int) (800.0 * TViiiiApplication.Companion.getScale());

            // Adding the two gravity constants combines their bits, anchoring the window to the
            // bottom-left corner so that x and y are offsets from there.
            params.gravity = Gravity.BOTTOM + Gravity.LEFT;
            params.x = (int) (284.0 * TViiiiApplication.Companion.getScale());
            params.y = (int) (64.0 * TViiiiApplication.Companion.getScale());

            BradabexHeaderView header = (BradabexHeaderView) findViewById(R.id.header_settings);

            getWindow().setAttributes(params);
            // Touches outside the window pass to windows behind it, and clearing the dim flag
            // leaves the content behind undimmed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        setContentView(R.layout.layout_scroll_activity_to_show_relativelayout);
        RlAll = (LauncherPanel) findViewById(R.id.llAll);

        if (tile != null) {
            // The tile is given a 6x4 cell size at (0,0) before conversion, and the configured
            // tile width, height and padding set the cell geometry.
            tile.setSize(new Point(6, 4));
            tile.setShowAt(new Point(0, 0));
            BradabexTileView tileView = ObjectConverter.INSTANCE.convertTileToTileView(this, tile, tile.getShowAt(),
                    new Point(DataManager.INSTANCE.getConfig().getValue().getTileWidth(), DataManager.INSTANCE.getConfig().getValue().getTileHeight()),
                    DataManager.INSTANCE.getConfig().getValue().getTilePadding());

            // The converter's layout params are cast to RelativeLayout params, then widened to
            // MATCH_PARENT so the tile fills the panel whatever its computed cell size.
            RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) tileView
                    .getLayoutParams();
            lParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tileView.setLayoutParams(lParam);

            RlAll.addView(tileView);
            if (tileView instanceof Dynamic) {
                ((Dynamic) tileView).activate();
            }
        }


        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible, it marks messages as open in preferences.
        Preferences.INSTANCE.setMessagesOpen(this, true);

    }

    @Override
    protected void onStop() {
        super.onStop();


    }
}
