package com.bradabex.viggoandroidtvlauncher.ui.home;

import static com.bradabex.viggoandroidtvlauncher.ui.home.HomeFragmentTest.homeFragment;
import static com.bradabex.viggoandroidtvlauncher.ui.home.HomeFragmentTest.homeWithCentredTileDoing;
import static com.bradabex.viggoandroidtvlauncher.ui.home.HomeFragmentTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.GridScreenRule;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivity;
import com.bradabex.viggoandroidtvlauncher.fragment.FullscreenWebViewTileFragment;
import com.bradabex.viggoandroidtvlauncher.fragment.WebTvTileFragment;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithHandler;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithPDF;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser;
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** PDF, article, clip and news tiles and a DISPLAY_TILE tile open in place from the home centre. The web-page and web-TV tiles open full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TileContentInPlaceTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    /** The view CenterItemClickedAsync added in the tile area. */
    private static BradabexTileView inPlace(MainActivity activity) {
        RelativeLayout area = activity.findViewById(R.id.rel0layout);
        for (int i = area.getChildCount() - 1; i >= 0; i--) {
            if (area.getChildAt(i) instanceof BradabexTileView) return (BradabexTileView) area.getChildAt(i);
        }
        return null;
    }

    /**
     * The PDF tile takes the page layout in place and hands the box's file (/%basedir% filled in) to
     * PdfRenderer. Robolectric has no PDF engine: the renderer refuses the file, the centre catches
     * that activation failure, and the page stays without an image.
     */
    @Test
    public void pdfTileOpensItsFileInPlace() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("PDF", "", "PDF", (tile, xmls) -> {
            File pdf = new File(xmls.getParentFile(), "pdf/menu.pdf");
            assertTrue(pdf.getParentFile().mkdirs());
            Files.copy(new File("stubs/data/backend/menu.pdf").toPath(), pdf.toPath());
            tile.put("pdfPath", "/%basedir%/pdf/menu.pdf");
        });
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        BradabexTileView view = inPlace(activity);
        assertTrue(view instanceof BradabexTileViewWithPDF);
        assertNull(((ImageView) view.findViewById(R.id.pdfView)).getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backicon).getVisibility());
    }

    /** An article tile shows its own text, with the white text colour taken out. */
    @Test
    public void articleTileShowsItsText() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("TBD", "", "ARTICLE_WITH_ICON", (tile, xmls) -> {
            tile.put("textType", "HTML");
            tile.put("text", new JSONObject().put("values", new JSONObject().put("en", "<p style=\"color: #ffffff;\">Breakfast 7:00-10:30</p>")));
        });
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        BradabexTileView view = inPlace(activity);
        assertTrue(view instanceof BradabexTileViewWithWebBrowser);
        WebView web = ((BradabexTileViewWithWebBrowser) view).getWebView();
        assertEquals("<p style=\"\">Breakfast 7:00-10:30</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** A direct movie tile plays its remote clip: /%basedir%/ becomes the storage host. */
    @Test
    public void clipTilePlaysItsRemoteClip() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("PLAY_MOVIE_DIRECTLY", "/%basedir%/live/clip.ts", "CLIP");
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        BradabexTileView view = inPlace(activity);
        assertTrue(view instanceof BradabexTileViewWithVideoView);
        Player player = ((BradabexTileViewWithVideoView) view).getPlayer();
        // (the URL is worked out off the main thread)
        GridScreenRule.await(() -> player.getCurrentMediaItem() != null);
        assertEquals("https://storage.example/live/clip.ts", player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
    }

    /** A news tile shows the items of the box's news file. */
    @Test
    public void newsTileShowsTheNews() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("TBD", "", "NEWS", (tile, xmls) ->
                Files.copy(new File("stubs/data/backend/news.json").toPath(), new File(xmls, "news.json").toPath()));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        BradabexTileView view = inPlace(activity);
        assertTrue(view instanceof BradabexTileViewWithHandler);
        TextSwitcher news = view.findViewById(R.id.tsNews);
        GridScreenRule.await(() -> "Breakfast is served 7:00-10:30 in the lobby restaurant.".contentEquals(((TextView) news.getCurrentView()).getText()));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the next turn shows the next item, not a blank
        assertEquals("The spa is open until 22:00.", ((TextView) news.getCurrentView()).getText().toString());
    }

    /** A DISPLAY_TILE tile shows the tile it names in place, here the news tile (not a web page). */
    @Test
    public void displayTileShowsTheNamedTileInPlace() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("DISPLAY_TILE", "97", "ICON_WITH_TEXT");
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(inPlace(activity) instanceof BradabexTileViewWithHandler);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backicon).getVisibility());
    }

    /** The fragment that a tile with this action opens full screen from the home centre. */
    private static Fragment fullScreenPageOf(String actionType, String param) throws Exception {
        MainActivity activity = homeWithCentredTileDoing(actionType, param, "ICON_WITH_TEXT");
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        return homeFragment(activity).getChildFragmentManager().findFragmentById(R.id.tile_fullscreen_container);
    }

    /** A web-page tile opens its page full screen. */
    @Test
    public void webTileOpensItsPageFullScreen() throws Exception {
        Fragment page = fullScreenPageOf("START_WEB_TILE", "https://hotel.example/");
        assertTrue(page instanceof FullscreenWebViewTileFragment);
        assertEquals("https://hotel.example/", shadowOf((WebView) page.requireView().findViewById(R.id.content_view)).getLastLoadedUrl());
    }

    /** The web-TV tile opens its fragment full screen with the demo pages and stream written in it. */
    @Test
    public void webTvTileOpensFullScreen() throws Exception {
        Fragment page = fullScreenPageOf("START_WEB_TV_TILE", "");
        assertTrue(page instanceof WebTvTileFragment);
        assertEquals("https://media.example/sample-videos", shadowOf((WebView) page.requireView().findViewById(R.id.side_view)).getLastLoadedUrl());
        ViewPlayer player = page.requireView().findViewById(R.id.video_view);
        assertEquals("https://bitdash-a.akamaihd.net/content/MI201109210084_1/m3u8s/f08e80da-bf1d-4e3d-8899-f0f6155f6efa.m3u8",
                ((PlayerView) player.findViewById(R.id.iptv_player_view)).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(View.VISIBLE, page.requireActivity().findViewById(R.id.backicon).getVisibility());
    }
}
