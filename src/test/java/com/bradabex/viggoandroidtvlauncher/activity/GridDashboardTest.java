/*
 * Exercises BradabexTilesActivity's grid through GridScreenRule. That rule loads screens.json into
 * DataManager.config, resets the static key-route flags, starts the grid on a screen id and waits
 * until the panel has children. Tiles are found by a numeric tag equal to their tile id, as the
 * dialog's tile-id extra shows, and are then clicked. Outcomes are read from Robolectric's record
 * of started activities and of application broadcasts; a dialog request is a broadcast with the
 * show-dialog action. Remote keys go either straight to the footer's handleRemoteEvents or through
 * dispatchKeyEvent as key-down/key-up pairs.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Product;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseStatus;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The grid dashboard shows the tiles of screens.json; price and restriction checks before a tile opens; footer Information opens the info tile through the purchase check; the footer's remote focus; its receivers (progress bar, VOD charge, activate dynamic); the e-commerce tile's buy button. */
@RunWith(RobolectricTestRunner.class)
public class GridDashboardTest {
    @Rule public GridScreenRule screens = new GridScreenRule();

    /**
     * Scans the broadcast log from the newest end, so after several clicks it returns the latest
     * show-dialog request. It returns null when none was sent, which callers treat as "no dialog
     * yet".
     */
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
        // Screen 0 of screens.json lays out seven tile views.
        assertEquals(7, panel.getChildCount());
        panel.findViewWithTag(1).performClick();
        // Tile 1 switches the panel to another screen in place rather than starting an activity.
        // The wait is for tag 5 of the new screen; tile 1 is then gone and tag 6 is present.
        GridScreenRule.await(() -> panel.findViewWithTag(5) != null);
        assertNull(panel.findViewWithTag(1));
        assertNotNull(panel.findViewWithTag(6));
    }

    @Test
    public void pricedTileAsksForPurchaseInsteadOfOpening() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("9");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        // Tile 94 has a price. The click only broadcasts a purchase-confirmation request that
        // carries tile id 94, and no activity starts.
        panel.findViewWithTag(94).performClick();
        Intent dialog = lastDialogRequest();
        assertNotNull(dialog);
        assertEquals(BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION,
                dialog.getSerializableExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID()));
        assertEquals(94, dialog.getIntExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), 0));
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void checkInTileOpensOnlyForAGuest() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("9");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        panel.findViewWithTag(95).performClick();
        // The check-in request is awaited because it may arrive after the click returns.
        GridScreenRule.await(() -> lastDialogRequest() != null);
        assertEquals(BradabexDialog.SCENARIO.CHECK_IN_REQUIRED,
                lastDialogRequest().getSerializableExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID()));
        assertNull(shadowOf(grid).getNextStartedActivity());

        // A single guest record stored in the prefs is enough to turn the same click into opening
        // the tile's page.
        Preferences.INSTANCE.setGuestsInfo(grid, "[{\"GuestName\":\"Dana Levi\",\"GuestReservationId\":\"R-1001\"}]");
        panel.findViewWithTag(95).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
        // still returns it.
        GridScreenRule.await(() -> shadowOf(grid).peekNextStartedActivity() != null);
        assertEquals("https://guests.example/", shadowOf(grid).getNextStartedActivity().getDataString());
    }

    /** The info tile (90) shows the guide tile (91) in the grid. */
    @Test
    public void footerInformationActivatesInfoTile() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("0");
        // The footer button does not open the tile itself. It broadcasts an activate-item request
        // whose extra is the info tile id as a string, "90" with this configuration.
        grid.footerView.findViewById(R.id.ivFooterInformation).performClick();
        // findFirst().get() throws when no activate-item broadcast was sent, which fails the test.
        Intent sent = new java.util.ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
                .filter(i -> Settings.INSTANCE.getINTENT_ACTIVATE_ITEM().equals(i.getAction())).findFirst().get();
        assertEquals("90", sent.getStringExtra(Settings.INSTANCE.getINTENT_ACTIVATE_ITEM_EXTRA_KEY()));
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        GridScreenRule.await(() -> panel.findViewWithTag(91) != null);
    }

    /** DOWN into the footer, RIGHT, RIGHT: Information carries the border, Home and Back their own (no) background. */
    @Test
    public void footerFocusIsPaintedAndLeftButtonsRestored() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("0");
        // Keys go straight to the footer's handler and bypass the activity. GridScreenRule.before
        // reset the static inFooter and viewIndex, so the route starts outside the footer at index
        // 0. DOWN enters the footer, and the two RIGHTs move the highlight onto Information.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}) grid.footerView.handleRemoteEvents(key);
        // Focus is drawn as a background drawable. Home and Back must be back to a null background
        // after the highlight has passed them.
        assertNotNull(grid.footerView.findViewById(R.id.ivFooterInformation).getBackground());
        assertNull(grid.footerView.findViewById(R.id.ivFooterHome).getBackground());
        assertNull(grid.footerView.findViewById(R.id.ivFooterBack).getBackground());
    }

    /** A remote key as the box sends it: key-down, then key-up, to the activity with HOME holding Android's focus. */
    private static void press(BradabexTilesActivity grid, int... keys) {
        View home = grid.footerView.findViewById(R.id.ivFooterHome);
        // In touch mode, requestFocus fails on a view that is not focusable in touch mode, so this
        // step is what lets Home hold Android's focus.
        home.setFocusableInTouchMode(true);
        home.requestFocus();
        for (int key : keys) {
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Posted work runs after each key, so each following key sees the state the previous
            // one left.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Counts every show-dialog broadcast sent during the test, so a double press shows up as 2.
     */
    private static long dialogRequests() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Settings.INSTANCE.getINTENT_SHOW_DIALOG().equals(i.getAction())).count();
    }

    /** DOWN to the first tile, DOWN into the footer, RIGHT, RIGHT to Information, OK: the priced info tile asks for purchase once; the focused HOME is not pressed. */
    @Test
    public void footerOkPressesOnlyThePaintedButton() throws Exception {
        // The configuration's info tile becomes priced tile 94 before the grid starts. OK on
        // Information must therefore yield a purchase request and not open the tile.
        DataManager.INSTANCE.getConfig().getValue().setInfoTileId("94");
        BradabexTilesActivity grid = screens.startGrid("0");
        // The first DOWN reaches the first tile and the second enters the footer; the two RIGHTs
        // lead to Information.
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // Exactly one request means the highlighted Information button was pressed and the
        // Android-focused Home was not.
        assertEquals(1, dialogRequests());
        assertEquals(BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION,
                lastDialogRequest().getSerializableExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID()));
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    /** RIGHT selects the first tile (Hotel website), OK opens its page once and presses no footer button. */
    @Test
    public void okOpensTheSelectedTileOnce() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("1");
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // Screen 1's first tile opens a web page through an intent that carries the page as data.
        assertEquals("https://hotel.example/", String.valueOf(shadowOf(grid).getNextStartedActivity().getData()));
        // No second start is queued, so OK opened the tile only once and pressed no footer button.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    /** The e-commerce tile's buy button opens the order screen with its product. */
    @Test
    public void ecommerceTileBuyOpensTheOrderScreen() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("10");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        // Tile 98 can appear after the panel's first children, so it is awaited before use.
        GridScreenRule.await(() -> panel.findViewWithTag(98) != null);
        panel.findViewWithTag(98).findViewById(R.id.btnBuy).performClick();
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BradabexEcommerceActivity.class.getName(), order.getComponent().getClassName());
        // The product travels as a Serializable extra; its SKU identifies tile 98's product.
        assertEquals("BOAT-1", ((Product) order.getSerializableExtra(BradabexEcommerceActivity.Companion.getINTENT_EXTRA_KEY_PRODUCT())).getSku());
    }

    @Test
    public void progressBarBroadcastHidesDashboardAndBars() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("0");
        // The receiver empties the panel and hides panel, header and footer. GONE is awaited
        // because the broadcast is delivered through the main looper.
        grid.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_DISPLAY_PROGRESSBAR()));
        GridScreenRule.await(() -> grid.findViewById(R.id.lpDashboard).getVisibility() == View.GONE);
        assertEquals(0, ((LauncherPanel) grid.findViewById(R.id.lpDashboard)).getChildCount());
        assertEquals(View.GONE, grid.footerView.getVisibility());
        assertEquals(View.GONE, grid.headerView.getVisibility());
    }

    /** Which child the news switcher shows and what both children hold. */
    private static String state(TextSwitcher news) {
        // Joins the displayed child index with both children's texts, so any flip or text change
        // alters the result. For example, child 1 shown with texts "A" and "B" gives "1A|B".
        return news.getDisplayedChild() + ((TextView) news.getChildAt(0)).getText().toString() + "|" + ((TextView) news.getChildAt(1)).getText();
    }

    /** A VOD charge broadcast, as MovieCharger sends it, redraws the movie tile's button from the stored charge. */
    @Test
    public void vodChargeBroadcastRefreshesTheMovieTile() throws Exception {
        BradabexTilesActivity grid = screens.startGrid("10");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        GridScreenRule.await(() -> panel.findViewWithTag(96) != null);
        TextView button = panel.findViewWithTag(96).findViewById(R.id.tvOrderMovie);
        // With no stored charge, the button shows the movie's rental price.
        assertEquals("Rent USD 4.50", button.getText().toString());

        ((TViiiiApplication) RuntimeEnvironment.getApplication()).getDataLayer()
                .insertVODMovieToVODChargeTable("tt0700", PurchaseStatus.PENDING.getId(), null);
        grid.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_VOD_CHARGE_BTN())
                .putExtra("movie_id", "tt0700").putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), 96));
        // Delivers the broadcast to the grid's receiver before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Pending", button.getText().toString());
    }

    /** Opening a tile stops the dynamic tiles; the activate-dynamic broadcast (sent by embedded tiles as they close) restarts them. */
    @Test
    public void activateDynamicBroadcastRestartsTheNewsTile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // news.json goes into the same xmls folder GridScreenRule created and is read into
        // DataManager.news before the grid starts, so the news tile has items.
        Files.copy(new File("stubs/data/backend/news.json").toPath(), new File(screens.getRoot(), "xmls/news.json").toPath());
        DataManager.INSTANCE.getNews().setValue(JsonOperator.INSTANCE.readNewsConfigurationFile(app));
        BradabexTilesActivity grid = screens.startGrid("10");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        GridScreenRule.await(() -> panel.findViewWithTag(97) != null);
        TextSwitcher news = panel.findViewWithTag(97).findViewById(R.id.tsNews);
        // Waiting for "Breakfast" to show proves the switcher is cycling before it is stopped.
        GridScreenRule.await(() -> state(news).contains("Breakfast"));

        panel.findViewWithTag(90).performClick();
        String stopped = state(news);
        // Six seconds of main-looper time must pass with the switcher unchanged, showing that
        // opening tile 90 stopped it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(stopped, state(news));

        grid.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_CALL_ACTIVATE_DYNAMIC()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second after the activate-dynamic broadcast, the switcher has moved on.
        assertNotEquals(stopped, state(news));
    }
}
