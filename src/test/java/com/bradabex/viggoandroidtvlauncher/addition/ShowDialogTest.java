/*
 * Robolectric tests of the SHOW_DIALOG broadcast path on a resumed BradabexLoginActivity. Before
 * each test a SettingsConfigFixture config is published, the activity is built and the activity
 * starts it recorded are cleared. After each test the config is cleared. broadcast sends a
 * request, runs main-thread work and returns the latest dialog, failing unless it is a showing
 * BradabexDialog. Each test chooses the extras (title, content, button flags, scenario, tile id),
 * then checks the text, the button visibility and what a click or a remote key does.
 */
package com.bradabex.viggoandroidtvlauncher.addition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexLoginActivity;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.object.Action;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.Tile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A com.tviiii.launcher.SHOW_DIALOG broadcast opens BradabexDialog on the resumed launcher screen; its scenario decides what the buttons do. */
@RunWith(RobolectricTestRunner.class)
public class ShowDialogTest {

    private BradabexLoginActivity activity;

    @Before
    public void resumeScreen() {
        // The config must exist before the activity is built. The purchase test also edits this
        // config's tiles.
        SettingsConfigFixture.publish("1234");
        activity = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        // Starts recorded during setup are dropped, so the null check in the negative-button test
        // sees only what the click starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void clearConfig() {
        SettingsConfigFixture.clear();
    }

    private Dialog broadcast(Intent request) {
        // Idling the main looper delivers the broadcast and lets the receiver show its dialog
        // before getLatestDialog reads it.
        activity.sendBroadcast(request);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // instanceof is also false for null, so a broadcast that shows no dialog fails here.
        assertTrue(dialog instanceof BradabexDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Through a tile: the completed purchase runs its TV_CMD tile, which goes out as tv_cmd broadcasts. */
    @Test
    public void purchaseCompleted_positiveRunsTheBoughtTile() {
        Action action = new Action();
        action.setActionType(Action.ActionType.TV_CMD);
        action.setActionParam(new MultilangString("power_off"));
        Tile tile = new Tile();
        tile.setId(7);
        tile.setAction(action);
        HashMap<Integer, Tile> tiles = new HashMap<>();
        tiles.put(7, tile);
        // Only the tiles of the published config are replaced, with tile 7 alone. This relies on
        // the config from resumeScreen being non-null.
        DataManager.INSTANCE.getConfig().getValue().setTiles(tiles);

        // The "tile_id" extra 7 ties the dialog to the tile above, and the scenario travels as a
        // serializable enum.
        Dialog dialog = broadcast(new Intent("com.tviiii.launcher.SHOW_DIALOG")
                .putExtra("alert_title", "Thank you")
                .putExtra("alert_content", "Enjoy")
                .putExtra("isOnlyPositiveButtonNeeded", true)
                .putExtra("alert_positive_btn_title", "Watch")
                .putExtra("scenario_id", BradabexDialog.SCENARIO.PURCHASE_COMPLETED)
                .putExtra("tile_id", 7));

        assertEquals("Thank you", ((TextView) dialog.findViewById(R.id.tvAlertTitle)).getText().toString());
        assertEquals("Enjoy", ((TextView) dialog.findViewById(R.id.tvAlertContent)).getText().toString());
        // With "isOnlyPositiveButtonNeeded" set, the negative button is GONE, not just invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnAlertNegative).getVisibility());

        dialog.findViewById(R.id.btnAlertPositive).performClick();
        List<String> commands = new ArrayList<>();
        // Each broadcast carrying a "tv_cmd" extra is recorded as "action=command". The positive
        // click must have sent "power_off" to com.irNativeAPI.TVCMD and closed the dialog.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            if (i.hasExtra("tv_cmd")) commands.add(i.getAction() + "=" + i.getStringExtra("tv_cmd"));
        }
        assertTrue(commands.toString(), commands.contains("com.irNativeAPI.TVCMD=power_off"));
        assertFalse(dialog.isShowing());
    }

    /** Only the positive button is shown: LEFT then OK on the remote must not press the hidden close button. */
    @Test
    public void onlyPositiveButton_leftThenOkKeepsTheDialog() {
        Dialog dialog = broadcast(new Intent("com.tviiii.launcher.SHOW_DIALOG")
                .putExtra("alert_title", "Thank you")
                .putExtra("isOnlyPositiveButtonNeeded", true)
                .putExtra("alert_positive_btn_title", "Watch")
                .putExtra("scenario_id", BradabexDialog.SCENARIO.PURCHASE_COMPLETED)
                .putExtra("tile_id", 7));

        // Each key goes out as a DOWN and UP pair, so the dialog sees complete presses of LEFT and
        // then CENTER.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // If the dialog is still showing, OK did not reach the hidden negative button.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void onlyNegativeButton_hidesPositiveAndCloseDoesNothingElse() {
        Dialog dialog = broadcast(new Intent("com.tviiii.launcher.SHOW_DIALOG")
                .putExtra("alert_title", "Battery")
                .putExtra("isOnlyNegativeButtonNeeded", true)
                .putExtra("scenario_id", BradabexDialog.SCENARIO.LOW_BATTERY));

        // With "isOnlyNegativeButtonNeeded" set, the positive button is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnAlertPositive).getVisibility());
        dialog.findViewById(R.id.btnAlertNegative).performClick();
        assertFalse(dialog.isShowing());
        // Closing a LOW_BATTERY dialog starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
