package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: the grid dashboard shows the tiles of screens.json; price and restriction checks before a tile opens; footer Information; its receivers. */
@RunWith(RobolectricTestRunner.class)
public class GridDashboardTest {
    @Rule public GridScreenRule screens = new GridScreenRule();

    private static Intent lastDialogRequest() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (Settings.INSTANCE.getINTENT_SHOW_DIALOG().equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void screenTileOpensItsScreen() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("0");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        assertEquals(4, panel.getChildCount());
        panel.findViewWithTag(1).performClick();
        GridScreenRule.await(() -> panel.findViewWithTag(5) != null);
        assertNull(panel.findViewWithTag(1));
        assertNotNull(panel.findViewWithTag(6));
    }

    @Test
    public void pricedTileAsksForPurchaseInsteadOfOpening() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("9");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        panel.findViewWithTag(94).performClick();
        Intent dialog = lastDialogRequest();
        assertNotNull(dialog);
        assertEquals(BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION,
                dialog.getSerializableExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID()));
        assertEquals(94, dialog.getIntExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), 0));
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void checkInTileRefusedWithoutGuest() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("9");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        panel.findViewWithTag(95).performClick();
        GridScreenRule.await(() -> lastDialogRequest() != null);
        assertEquals(BradabexDialog.SCENARIO.CHECK_IN_REQUIRED,
                lastDialogRequest().getSerializableExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID()));
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void footerInformationAsksForInfoTile() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("0");
        grid.footerView.findViewById(R.id.ivFooterInformation).performClick();
        Intent sent = new java.util.ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
                .filter(i -> Settings.INSTANCE.getINTENT_ACTIVATE_ITEM().equals(i.getAction())).findFirst().get();
        assertEquals("90", sent.getStringExtra(Settings.INSTANCE.getINTENT_ACTIVATE_ITEM_EXTRA_KEY()));
    }

    @Test
    public void progressBarBroadcastHidesDashboardAndBars() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("0");
        grid.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_DISPLAY_PROGRESSBAR()));
        GridScreenRule.await(() -> grid.findViewById(R.id.lpDashboard).getVisibility() == View.GONE);
        assertEquals(0, ((LauncherPanel) grid.findViewById(R.id.lpDashboard)).getChildCount());
        assertEquals(View.GONE, grid.footerView.getVisibility());
        assertEquals(View.GONE, grid.headerView.getVisibility());
    }
}
