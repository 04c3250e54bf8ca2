/*
 * Drives the launcher's home screen under Robolectric on a landscape TV configuration. Each test
 * edits the action of tile 1 in the bundled screens.json, starts MainActivity, then sends D-pad
 * and back keys. It then checks the circular menu's titles, started activities, preferences,
 * broadcasts or the home fragment's child fragments. The helpers homeWithCentredTileDoing, press
 * and homeFragment are package-visible, and TileContentInPlaceTest reuses them. Every start and
 * every key press is followed by MainActivityStartTest.settle, so queued work has run before
 * anything is asserted.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.ui.flights.FlightsFragment;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexLoginActivity;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivity;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivityStartTest;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The circular home menu shows screen 0's tiles; centre runs the centred tile; a short screen centres its first tile. Shop and flights tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeFragmentTest {

    /**
     * JUnit rule applied around every test method here, including the shop test that waits for a
     * provider name loaded over the backend.
     */
    @Rule public BackendStandInRule backend = new BackendStandInRule();

    /** The stand-in's screens.json with the Hotel services tile (id 1, the first location, centred on this screen) given another action. */
    private MainActivity homeWithCentredTileDoing(String actionType, String param) throws Exception {
        // Keeps the tile's display type as ICON_WITH_TEXT, so only its action type and English
        // parameter change.
        return homeWithCentredTileDoing(actionType, param, "ICON_WITH_TEXT");
    }

    static MainActivity homeWithCentredTileDoing(String actionType, String param, String displayType) throws Exception {
        // Passes a TileExtras that does nothing, so the tile gets no fields beyond the display
        // type and action.
        return homeWithCentredTileDoing(actionType, param, displayType, (tile, xmls) -> { });
    }

    /** More for the centred tile's JSON, and files the box holds next to screens.json. */
    interface TileExtras { void add(JSONObject tile, File xmls) throws Exception; }

    /**
     * The steps run in a fixed order: read the screens file, edit tile "1" in place, let extras
     * add to that same JSONObject, write the file, then build the activity. The extras must run
     * before the write for their fields to reach the file, and the write must come before the
     * build so the start reads the edited screens. A missing tiles, "1", action, actionParam or
     * values key throws JSONException.
     */
    static MainActivity homeWithCentredTileDoing(String actionType, String param, String displayType, TileExtras extras) throws Exception {
        JSONObject screens = new JSONObject(new String(Files.readAllBytes(MainActivityStartTest.SCREENS.toPath()), StandardCharsets.UTF_8));
        screens.getJSONObject("tiles").getJSONObject("1").put("displayType", displayType);
        JSONObject action = screens.getJSONObject("tiles").getJSONObject("1").getJSONObject("action");
        action.put("actionType", actionType);
        // Only the "en" value is replaced; parameters for any other locale keep their original
        // text.
        action.getJSONObject("actionParam").getJSONObject("values").put("en", param);
        // The returned folder is where the edited screens.json is written, and it is the xmls
        // folder that extras receive for extra files.
        File xmls = MainActivityStartTest.registeredBox(null);
        extras.add(screens.getJSONObject("tiles").getJSONObject("1"), xmls);
        Files.write(new File(xmls, "screens.json").toPath(), screens.toString().getBytes(StandardCharsets.UTF_8));
        // The guest has answered the accessibility prompt before.
        Preferences.INSTANCE.setAccessibilityEnabled(RuntimeEnvironment.getApplication(), false);
        // setup() takes the activity through create, start and resume, so the home screen starts
        // loading at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the asynchronous loading and layout finish before callers look up views.
        MainActivityStartTest.settle();
        return activity;
    }

    /**
     * Collects only the attached children of the RecyclerView, in child order, and skips any child
     * without an item_text view. The list therefore shows the laid-out items, not the adapter's
     * full data; screen 0 here yields six titles.
     */
    private static List<String> titles(RecyclerView circle) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < circle.getChildCount(); i++) {
            TextView title = circle.getChildAt(i).findViewById(R.id.item_text);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Sends both halves of the key through the activity, so a handler acting on either down or up
     * sees it, then settles before the caller asserts.
     */
    static void press(MainActivity activity, int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        MainActivityStartTest.settle();
    }

    @Test
    public void centreRunsTheCentredTileThroughTheTileActivator() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("OPEN_USER_SETTINGS", "");
        RecyclerView circle = activity.findViewById(R.id.circle_recicler_view);
        // Hotel services, the centred tile, is second in child order because the list starts from
        // the leftmost laid-out child.
        assertEquals(Arrays.asList("City guide", "Hotel services", "Weather", "Messages", "Settings", "Hotel website"), titles(circle));

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // A settings action with an empty parameter is expected to start the login activity rather
        // than change the home screen.
        assertTrue(MainActivityStartTest.startedActivities(activity).contains(BradabexLoginActivity.class.getName()));
    }

    @Test
    public void displayScreenTileFlipsToItsScreenAndBackGoesUp() throws Exception {
        // The parameter "1" names the screen that the centred tile opens.
        MainActivity activity = homeWithCentredTileDoing("DISPLAY_SCREEN", "1");
        RecyclerView circle = activity.findViewById(R.id.circle_recicler_view);

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("Hotel website", "Language", "Netflix sign-out reminder", "City guide"), titles(circle));
        // A rotation of zero shows that the flip has finished and left the circle upright.
        assertEquals(0f, circle.getRotationX(), 0f);

        // Back returns to the previous screen, so screen 0's six titles come back in the same
        // order.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Arrays.asList("City guide", "Hotel services", "Weather", "Messages", "Settings", "Hotel website"), titles(circle));
        assertEquals(0f, circle.getRotationX(), 0f);
    }

    /** On a screen of fewer tiles than fill the row (screen 1, four) the first location's tile is in the middle, the keys bring the others there one by one and CENTER opens it. */
    @Test
    public void shortScreenCentresItsFirstTileAndTheKeysMoveIt() throws Exception {
        // Traced on screen 1's four tiles: Hotel website starts centred, and LEFT wraps to City
        // guide, the last one. Two RIGHT presses pass Hotel website and reach Language, then LEFT
        // returns to Hotel website. CENTER then opens its page.
        MainActivity activity = homeWithCentredTileDoing("DISPLAY_SCREEN", "1");
        RecyclerView circle = activity.findViewById(R.id.circle_recicler_view);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Hotel website", centred(circle));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("City guide", centred(circle));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Language", centred(circle));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The opened page is read from the fragment in tile_fullscreen_container through its "url"
        // argument.
        assertEquals("https://hotel.example/", homeFragment(activity).getChildFragmentManager()
                .findFragmentById(R.id.tile_fullscreen_container).requireArguments().getString("url"));
    }

    /**
     * Casts the layout manager to CustomLayoutManager and reads the title of its centre view; a
     * missing centre view or item_text throws NullPointerException.
     */
    private static String centred(RecyclerView circle) {
        return ((TextView) ((CustomLayoutManager) circle.getLayoutManager()).getCenterView().findViewById(R.id.item_text)).getText().toString();
    }

    /** On a registered box the technician tile's popup takes the technician code, shows the system info and flips to the tile's screen. */
    @Test
    public void techLoginTileTakesTheTechnicianCode() throws Exception {
        // The rid is stored before the activity starts, so the start sees the box as registered.
        Preferences.INSTANCE.setKeyRid(RuntimeEnvironment.getApplication(), "101");
        MainActivity activity = homeWithCentredTileDoing("OPEN_TECH_LOGIN", "1");
        // (the code fields take digits: a key whose first half is digits)
        Preferences.INSTANCE.setKeyRegid(RuntimeEnvironment.getApplication(), "5678-1234");
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        EditText code = homeFragment(activity).getPopupParental().findViewById(R.id.edit_text_pin_code_huck);
        // Appending one digit at a time fires the field's text watchers as typing would; "5678" is
        // the first half of the regid stored above.
        for (char c : "5678".toCharArray()) code.append(String.valueOf(c));
        MainActivityStartTest.settle();
        // The popup is gone once the code is accepted; the system info view and screen 1's titles
        // confirm the rest of the action.
        assertNull(homeFragment(activity).getPopupParental());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.systemInfoView).getVisibility());
        assertEquals(Arrays.asList("Hotel website", "Language", "Netflix sign-out reminder", "City guide"), titles(activity.findViewById(R.id.circle_recicler_view)));
    }

    /** The temperature tile flips the stored unit each time and tells the weather views to redraw. */
    @Test
    public void temperatureTileTogglesTheUnit() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("TOGGLE_TEMP", "");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The unit is read after start, so the test passes whichever unit was stored before.
        boolean before = Preferences.INSTANCE.getTemperatureUnits(app);

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(!before, Preferences.INSTANCE.getTemperatureUnits(app));
        // Matches any weather-update broadcast sent so far, not only the latest one.
        assertTrue(new java.util.ArrayList<>(org.robolectric.Shadows.shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> com.bradabex.viggoandroidtvlauncher.constants.Settings.INSTANCE.getINTENT_UI_WEATHER_UPDATE().equals(i.getAction())));

        // A second activation restores the first value, which shows the tile flips the unit rather
        // than setting a fixed one.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(before, Preferences.INSTANCE.getTemperatureUnits(app));
    }

    /** A centred tile that plays a clip from the box shows that clip as the home background. */
    @Test
    public void centredClipTilePlaysAsTheBackground() throws Exception {
        // The path uses the /%basedir%/ placeholder; only the suffix is asserted, so the filled-in
        // base directory is not pinned.
        MainActivity activity = homeWithCentredTileDoing("PLAY_MOVIE", "/%basedir%/xmls/clip.mp4");
        PlayerView background = homeFragment(activity).requireView().findViewById(R.id.player_view);
        // Polls until a player is attached, because the background player is set up after the
        // centred tile is known.
        await(() -> background.getPlayer() != null);
        assertTrue(background.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("xmls/clip.mp4"));
    }

    /** A web tile whose URL is the shop's opens ECommerceFragment in place, with the stand-in's provider. */
    @Test
    public void shopTileOpensTheShop() throws Exception {
        // The bid and rid are stored before the activity starts. The action type is TBD, so the
        // IFRAME tile's URL is what leads to the shop.
        Preferences.INSTANCE.setKeyBid(RuntimeEnvironment.getApplication(), "42");
        Preferences.INSTANCE.setKeyRid(RuntimeEnvironment.getApplication(), "101");
        MainActivity activity = homeWithCentredTileDoing("TBD", "http://backend.example/api/2.0/stb/shop/", "IFRAME");

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TextView provider = activity.findViewById(R.id.tv_provider_name);
        assertNotNull(provider);
        // The provider name arrives asynchronously, so the test waits for it rather than reading
        // it once.
        await(() -> "Room Service Kitchen".contentEquals(provider.getText()));
    }

    /** A web tile whose URL is the flight schedules' opens FlightsFragment in place. */
    @Test
    public void flightsTileOpensTheFlights() throws Exception {
        MainActivity activity = homeWithCentredTileDoing("TBD", "http://backend.example/api/2.0/stb/flight-schedules/", "IFRAME");

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Any child fragment of the home fragment counts, not only the one in the full-screen
        // container.
        assertTrue(homeFragment(activity).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FlightsFragment));
    }

    /**
     * Goes from the nav host fragment to the primary navigation fragment of its child manager; the
     * cast throws if the current destination is not HomeFragment.
     */
    static HomeFragment homeFragment(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
