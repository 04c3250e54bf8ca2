/*
 * Robolectric tests that tile 82, reached from screen 1 of BradabexScrollMainActivity, opens
 * FullscreenWebViewTileFragment with its page loaded and the back icon visible. Two action types
 * are tested: OPEN_URL and START_WEB_TILE. Both tests go through one helper. It rewrites the
 * tile's action type in DataManager's config and builds the activity on screen 0. It then clicks
 * through the screens, using GridScreenRule.await to poll until each expected view or state
 * appears before the next step.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.fragment.FullscreenWebViewTileFragment;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web-page tile of the legacy home menu opens the page full screen. The legacy menu turns back face-on after a screen change. */
@RunWith(RobolectricTestRunner.class)
public class WebTileTest {
    /**
     * Applied around each test as a JUnit rule. The helper also uses its static await between UI
     * steps.
     */
    @Rule public GridScreenRule screens = new GridScreenRule();

    /** Flips to screen 1 (checking the menu is face-on again) and opens its City guide tile, given this action. */
    private static void cityGuideOpensFullscreenPage(Action.ActionType actionType) throws Exception {
        // The action type is changed before the activity is built, so the later click reads the
        // new type. If the config holds no tile 82, this line throws.
        DataManager.INSTANCE.getConfig().getValue().getTiles().get(82).getAction().setActionType(actionType);
        // The "screenId" extra "0" makes the activity open on screen 0, so tile 1 must be clicked
        // to reach tile 82.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BradabexScrollMainActivity.class).putExtra("screenId", "0");
        BradabexScrollMainActivity home = Robolectric.buildActivity(BradabexScrollMainActivity.class, intent).setup().get();
        GridScreenRule.await(() -> NetflixReminderTest.tileView(home, 1) != null);
        // Clicking tile 1, with false as the second argument, moves to screen 1. Tile 82 only
        // exists after that change, hence the next wait.
        home.centerItemClicked(NetflixReminderTest.tileView(home, 1), false);
        GridScreenRule.await(() -> NetflixReminderTest.tileView(home, 82) != null);
        // The circle menu must be back at rotationX exactly 0f after the screen change before tile
        // 82 is clicked.
        GridScreenRule.await(() -> home.findViewById(R.id.circle_recicler_view).getRotationX() == 0f);
        home.centerItemClicked(NetflixReminderTest.tileView(home, 82), false);
        GridScreenRule.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.tile_fullscreen_container) != null);

        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.tile_fullscreen_container);
        assertTrue(page instanceof FullscreenWebViewTileFragment);
        // The fragment's WebView is looked up in its view. Robolectric's shadow records the last
        // URL loaded, which must be the tile's page.
        WebView web = page.requireView().findViewById(R.id.content_view);
        assertEquals("https://city.example/guide", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.findViewById(R.id.backicon).getVisibility());
    }

    @Test
    public void urlTileOpensFullscreenPage() throws Exception {
        cityGuideOpensFullscreenPage(Action.ActionType.OPEN_URL);
    }

    @Test
    public void webTileOpensFullscreenPage() throws Exception {
        cityGuideOpensFullscreenPage(Action.ActionType.START_WEB_TILE);
    }
}
