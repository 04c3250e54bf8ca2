/*
 * Tests of the purchase flow in which PriceUtilities asks for BradabexDialog confirmations through
 * show-dialog broadcasts. setUp builds a bare host activity, a $4.50 CHECK_OUT movie "tt0001" and
 * tile 7 titled "Night Film". dialogs picks the recorded broadcasts with the show-dialog action
 * and a given scenario. confirm shows a dialog from one of those intents and presses the remote
 * keys. Movie charges and tile purchases are read back from the application's DataLayer. The tests
 * poll with DataUpdateServiceTest.await until a record exists, then run main-thread work due
 * within 3 seconds before checking its status.
 */
package com.bradabex.viggoandroidtvlauncher.addition;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.Price;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseModel;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseStatus;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.object.VODCharge;
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Renting a movie or buying a paid tile charges the room (the billing stand-in answers 402 unpaid); a bought movie plays. */
@RunWith(RobolectricTestRunner.class)
public class MoviePurchaseTest {

    /**
     * Applied around every test in this class. The unpaid answers the tests expect come from this
     * rule.
     */
    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private DataLayer db;
    private Tile tile;
    private Movie movie;

    @Before
    public void setUp() {
        // A bare Activity, built and resumed, serves only as the context for the dialogs that
        // confirm creates.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast holds because the hosting application, TestTViiiiApplication, extends
        // TViiiiApplication.
        db = ((TViiiiApplication) app).getDataLayer();
        Price price = new Price();
        price.setValue(4.5f);
        price.setCurrency("$");
        price.setPurchaseModel(PurchaseModel.CHECK_OUT);
        movie = new Movie();
        movie.setImdbId("tt0001");
        movie.setPrice(price);
        // The path has a double slash. boughtMovie_playsFromTheCompletedDialog expects the player
        // URL with a single slash, so the slash is collapsed before playback.
        movie.setFilePath("http://media.example/movies//tt0001.mp4");
        tile = new Tile();
        tile.setId(7);
        tile.setTitle(new MultilangString("Night Film"));
    }

    private List<Intent> dialogs(BradabexDialog.SCENARIO scenario) {
        // The recorded broadcasts are copied before streaming. Scenarios are compared with ==
        // because enum constants are single instances, so a missing or different extra is filtered
        // out.
        return new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .filter(i -> Settings.INSTANCE.getINTENT_SHOW_DIALOG().equals(i.getAction()))
                .filter(i -> scenario == i.getSerializableExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID()))
                .collect(Collectors.toList());
    }

    /** Shows the dialog the broadcast asks for, as the home screens do, and confirms it with the remote. */
    private void confirm(Intent request) {
        BradabexDialog dialog = new BradabexDialog(activity, request);
        dialog.show();
        // Only ACTION_DOWN events are sent. RIGHT then CENTER is the key sequence that confirms
        // the dialog in these tests.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    private VODCharge charge() {
        // Charges are keyed by the id MovieUtilities derives from the IMDb id and tile id, here
        // "tt0001" and 7. The result is null until the purchase code writes the row.
        return db.getVODCharge(MovieUtilities.getMovieId(movie.getImdbId(), tile.getId()));
    }

    @Test
    public void rentMovie_unpaidAnswerLeavesTheChargePending() throws Exception {
        PriceUtilities.showPurchaseConfirmationDialog(app, movie, tile);
        List<Intent> asks = dialogs(BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION);
        // Exactly one confirmation request must go out, and its text must name the tile's title.
        assertEquals(1, asks.size());
        assertTrue(asks.get(0).getStringExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT()).contains("Night Film"));

        confirm(asks.get(0));
        // Polls until the charge row exists, so the status check below does not read a null
        // charge.
        await(() -> charge() != null);
        // 402 is none of the answers MovieCharger knows: no failure dialog, the rent stays pending.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Even after delayed main-thread work has run, the rent stays PENDING and no failure
        // dialog was broadcast.
        assertEquals(PurchaseStatus.PENDING, charge().getStatus());
        assertTrue(dialogs(BradabexDialog.SCENARIO.PURCHASE_FAILED).isEmpty());
    }

    @Test
    public void buyTile_unpaidAnswerLeavesThePurchasePending() throws Exception {
        Price price = new Price();
        price.setValue(2f);
        price.setCurrency("$");
        price.setPurchaseModel(PurchaseModel.CHECK_OUT);
        tile.setPrice(price);
        Config config = new Config();
        HashMap<Integer, Tile> tiles = new HashMap<>();
        tiles.put(tile.getId(), tile);
        config.setTiles(tiles);
        // DataManager's config is replaced by one holding only tile 7, now priced at $2 CHECK_OUT,
        // before the purchase dialog is requested.
        DataManager.INSTANCE.getConfig().setValue(config);

        PriceUtilities.showPurchaseConfirmationDialog(app, tile);
        confirm(dialogs(BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION).get(0));
        // Tile purchases are keyed by the tile id alone, unlike movie charges, which use the
        // derived movie id.
        await(() -> db.getPurchase(tile.getId()) != null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(PurchaseStatus.PENDING, db.getPurchase(tile.getId()).getStatus());
        assertTrue(dialogs(BradabexDialog.SCENARIO.PURCHASE_FAILED).isEmpty());
        // A pending tile purchase produces neither a failure dialog nor a completed dialog.
        assertTrue(dialogs(BradabexDialog.SCENARIO.PURCHASE_COMPLETED).isEmpty());
    }

    @Test
    public void rentMovieOffline_isRefusedAndSalableAgain() throws Exception {
        PriceUtilities.showPurchaseConfirmationDialog(app, movie, tile);
        // The request is taken while the network is still up, so only the confirmation step runs
        // offline.
        Intent ask = dialogs(BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION).get(0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, ConnectivityManager reports no connection to the purchase
        // code.
        shadowOf(cm).setActiveNetworkInfo(null);

        confirm(ask);
        await(() -> !dialogs(BradabexDialog.SCENARIO.PURCHASE_FAILED).isEmpty());
        // After the failure dialog, the charge row holds SALABLE, so the movie can be offered
        // again. If no row had been written, this line would throw.
        assertEquals(PurchaseStatus.SALABLE, charge().getStatus());
    }

    @Test
    public void boughtMovie_playsFromTheCompletedDialog() {
        // The completed dialog is requested directly, with no purchase made first.
        PriceUtilities.showPurchaseCompletedDialog(app, movie, "Night Film", tile.getId());
        List<Intent> done = dialogs(BradabexDialog.SCENARIO.PURCHASE_COMPLETED);
        assertEquals(1, done.size());
        // Activity starts recorded earlier are dropped, so the next call returns the player the
        // confirmation starts.
        shadowOf(app).clearNextStartedActivities();

        confirm(done.get(0));

        Intent play = shadowOf(app).getNextStartedActivity();
        assertNotNull("no player started", play);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://media.example/movies/tt0001.mp4", play.getDataString());
        // The default is true, so the assertion fails if the "isLooping" extra is missing. It must
        // be present and false.
        assertFalse(play.getBooleanExtra("isLooping", true));
    }
}
