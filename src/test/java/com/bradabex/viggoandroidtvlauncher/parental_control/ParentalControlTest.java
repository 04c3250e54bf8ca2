/*
 * Drives the parental-control PIN popup of BradabexLoginActivity under Robolectric. Each test
 * starts from a config whose default PIN is 1234 and opens the popup by clicking the footer's
 * parental icon. It then presses a screen button and enters digits with typePin, which fills four
 * EditTexts and sends a key down/up pair on the last one to make the popup act on the PIN.
 * Assertions read the popup's current screen, its error text and what was written to Preferences.
 * The shared config is cleared after each test.
 */
package com.bradabex.viggoandroidtvlauncher.parental_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexLoginActivity;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The footer parental icon opens the PIN popup; PIN change, restricted services, wrong PIN refused. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    private BradabexLoginActivity activity;
    private BradabexParentalControlPopupView popup;

    @Before
    public void openPopupFromFooter() {
        SettingsConfigFixture.publish("1234");

        activity = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        BradabexFooterView footer = activity.findViewById(R.id.bradabex_footer_usr_set);
        footer.findViewById(R.id.ivFooterParentalControl).performClick();
        // The footer keeps the popup it created in a field; a null here means the click opened
        // nothing.
        popup = footer.popupParental;
        assertNotNull(popup);
    }

    @After
    public void clearConfig() {
        SettingsConfigFixture.clear();
    }

    private void typePin(String pin, int... ids) {
        // The PIN must have at least four characters, or substring throws; only the first four are
        // used.
        for (int i = 0; i < 4; i++) {
            ((EditText) popup.findViewById(ids[i])).setText(pin.substring(i, i + 1));
        }
        EditText last = popup.findViewById(ids[3]);
        // Key codes 0 to 9 are consecutive, so the last digit maps directly: '5' gives KEYCODE_0 +
        // 5, which is KEYCODE_5. Setting text alone does not submit; the key event on the last
        // field does.
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (pin.charAt(3) - '0')));
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (pin.charAt(3) - '0')));
        // Runs any work the popup posted in response to the key events before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private void typeLoginPin(String pin) {
        typePin(pin, R.id.etdigit1, R.id.etdigit2, R.id.etdigit3, R.id.etdigit4);
    }

    private String error() {
        return ((TextView) popup.findViewById(R.id.tvParentalControlError)).getText().toString();
    }

    @Test
    public void changePin_afterCorrectPin_storesNewAccessCode() {
        popup.findViewById(R.id.btnChangeAccessCode).performClick();
        typeLoginPin("1234");
        // A correct PIN after pressing Change moves the popup to the new-PIN screen rather than
        // authorizing.
        assertEquals(BradabexParentalControlPopupView.CurrentScreen.CHANGE_PASSWORD, popup.getCurrentScreen());

        // The new PIN is entered with setText only, so nothing is submitted until the confirmation
        // row gets its key event.
        for (int id : new int[]{R.id.etchdigit1, R.id.etchdigit2, R.id.etchdigit3, R.id.etchdigit4}) {
            ((EditText) popup.findViewById(id)).setText("5");
        }
        // The confirmation 5555 matches the four "5" digits typed above, so the change is
        // accepted.
        typePin("5555", R.id.etvrdigit1, R.id.etvrdigit2, R.id.etvrdigit3, R.id.etvrdigit4);

        // Preferences now hold 5555, not the config's default 1234.
        assertEquals("5555", Preferences.INSTANCE.getDefaultAccessCode(activity));
    }

    @Test
    public void changePin_confirmationDiffers_isRefused() {
        popup.findViewById(R.id.btnChangeAccessCode).performClick();
        typeLoginPin("1234");
        for (int id : new int[]{R.id.etchdigit1, R.id.etchdigit2, R.id.etchdigit3, R.id.etchdigit4}) {
            ((EditText) popup.findViewById(id)).setText("5");
        }
        // 6666 differs from the 5555 just entered, so the confirmation fails.
        typePin("6666", R.id.etvrdigit1, R.id.etvrdigit2, R.id.etvrdigit3, R.id.etvrdigit4);

        assertEquals(activity.getString(R.string.title_parental_control_passwords_do_not_match), error());
        // Null means nothing was stored; the config default 1234 is never copied into Preferences.
        assertEquals(null, Preferences.INSTANCE.getDefaultAccessCode(activity));
    }

    @Test
    public void wrongPin_isRefusedAndCleared() {
        popup.findViewById(R.id.btnRestrictedServices).performClick();
        typeLoginPin("9999");

        assertEquals(BradabexParentalControlPopupView.CurrentScreen.ENTER_PASS, popup.getCurrentScreen());
        assertEquals(activity.getText(R.string.title_parental_control_wrong_access_code).toString(), error());
        // After the refusal the first digit field is emptied for a fresh attempt.
        assertEquals("", ((EditText) popup.findViewById(R.id.etdigit1)).getText().toString());
    }

    @Test
    public void firstDigit_onTheRemote_isNotSubmittedAlone() {
        popup.findViewById(R.id.btnRestrictedServices).performClick();
        EditText first = popup.findViewById(R.id.etdigit1);
        first.setText("1");
        // Only a key up on the first field: a single digit must not be taken as a complete PIN, so
        // it stays and no error appears.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        ShadowLooper.idleMainLooper();

        assertEquals("1", first.getText().toString());
        assertEquals("", error());
    }

    @Test
    public void restrictedServices_tickedAfterCorrectPin_areSaved() throws Exception {
        popup.findViewById(R.id.btnRestrictedServices).performClick();
        typeLoginPin("1234");
        assertEquals(BradabexParentalControlPopupView.CurrentScreen.AUTHORIZED, popup.getCurrentScreen());

        LinearLayout left = popup.findViewById(R.id.llParentalControlRestrictedServicesLeftColumn);
        View adultRow = null;
        // Rows of the left column are searched by label, since the position of the fixture's
        // "Adult" tag is not fixed.
        for (int i = 0; i < left.getChildCount(); i++) {
            TextView tv = left.getChildAt(i).findViewById(R.id.tvRestrict);
            if (tv != null && "Adult".contentEquals(tv.getText())) adultRow = left.getChildAt(i);
        }
        assertNotNull("Adult row listed", adultRow);
        ((CheckBox) adultRow.findViewById(R.id.tbtnRestrict)).setChecked(true);
        popup.findViewById(R.id.btnParentalOK).performClick();

        String saved = Preferences.INSTANCE.getParentalControlRestrictedServices(activity);
        assertNotNull(saved);
        // The saved JSON is keyed by tag id, here "2" from the fixture. The saved string is the
        // failure message so a mismatch shows its content.
        assertTrue(saved, new JSONObject(saved).getJSONObject("2").getBoolean("restricted"));
    }
}
