/*
 * Checks that clicking DISPLAY_TILE tile 90 on screen 9 embeds iframe tile 91 in the panel as a
 * web-browser tile view. The loaded URL must have the room and bid from the prefs filled into its
 * placeholders. Back then removes tile 91 and leaves tile 90 in place. findWebView searches the
 * tile's view tree, because the WebView sits somewhere inside the tile view.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DISPLAY_TILE tile embeds its iframe tile in the grid, its URL placeholders filled; back takes it away. */
@RunWith(RobolectricTestRunner.class)
public class GridTileContentTest {
    @Rule public GridScreenRule screens = new GridScreenRule();

    /**
     * Depth-first pre-order search that returns the first WebView found, or null when the subtree
     * holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void displayTileShowsIframeWithRoomFilledIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Room 204 and bid 7 are stored before the grid starts. The expected URL uses 204 for both
        // room fields, 7 for bu-id and en for lang.
        Preferences.INSTANCE.setKeyRid(app, "204");
        Preferences.INSTANCE.setKeyBid(app, "7");
        BradabexTilesActivity grid = screens.startGrid("9");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);

        panel.findViewWithTag(90).performClick();
        GridScreenRule.await(() -> panel.findViewWithTag(91) != null);
        View iframe = panel.findViewWithTag(91);
        assertTrue(iframe instanceof BradabexTileViewWithWebBrowser);
        // The shadow of this WebView records the last URL passed to it, which is what the next
        // assert reads.
        WebView web = findWebView(iframe);
        assertEquals("http://launcher.example/guide?room=204&lang=en&bu-id=7&room-number=204",
                shadowOf(web).getLastLoadedUrl());

        // Back removes the embedded tile at once, so the asserts that follow need no wait.
        grid.onBackPressed();
        assertNull(panel.findViewWithTag(91));
        assertTrue(panel.findViewWithTag(90) != null);
    }
}
