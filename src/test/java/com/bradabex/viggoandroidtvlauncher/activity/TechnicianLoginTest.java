/*
 * Checks the access-code popup behind the user-settings login button and the dashboard it opens.
 * typeCode builds the activity, opens the popup and checks that it is on the technician-code
 * screen and laid out. It then feeds the code one character at a time into the hidden pin field.
 * dashboardStarted skips started intents until it finds the system settings activity. With no
 * regid, 1357 opens technician mode. With regid 5678-1234, 5678 (the first half) opens technician
 * mode and 5612 (the first two characters of each half) opens supervisor mode. With that regid,
 * 1357 is refused with an error text.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The user-settings "login" button asks for a technician/supervisor code and opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class TechnicianLoginTest {

    private BradabexLoginActivity activity;

    /**
     * The settings config must exist before typeCode builds the activity; clearConfig removes it
     * so tests stay independent.
     */
    @Before
    public void publishConfig() {
        SettingsConfigFixture.publish("1234");
    }

    @After
    public void clearConfig() {
        SettingsConfigFixture.clear();
    }

    /** Opens the code popup from the user settings screen and types the code on the remote. */
    private BradabexParentalControlPopupView typeCode(String code) {
        activity = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        activity.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper(); // the popup's first layout pass
        BradabexFooterView footer = activity.findViewById(R.id.bradabex_footer_usr_set);
        BradabexParentalControlPopupView popup = footer.popupParental;
        assertEquals(BradabexParentalControlPopupView.CurrentScreen.ENTER_TECH_PASS, popup.getCurrentScreen());
        // Checked before typing, so a failure here points at layout rather than at the code
        // handling.
        assertTrue("popup laid out", popup.isLaidOut());
        EditText hidden = popup.findViewById(R.id.edit_text_pin_code_huck);
        // Appending per character fires the field's text change once per digit, as typing on the
        // remote would, instead of one change for the whole code.
        for (char c : code.toCharArray()) hidden.append(String.valueOf(c));
        ShadowLooper.idleMainLooper();
        return popup;
    }

    private Intent dashboardStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started before the dashboard, and those intents are skipped; an
        // intent without a component never matches. Returns null if the queue empties first.
        while (next != null && !BradabexSystemSettingsActivity.class.getName().equals(
                next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void unregisteredBox_technicianCode1357_opensTechnicianDashboard() {
        typeCode("1357");
        Intent dashboard = dashboardStarted();
        assertNotNull("dashboard started", dashboard);
        // A default of true makes this fail when the extra is absent, so technician mode must set
        // it to false explicitly.
        assertFalse(dashboard.getBooleanExtra("isSupervisorMode", true));
    }

    @Test
    public void circularHome_popupSetsItsOwnParams_laysOutAndCodeOpensDashboard() {
        // Set before the activity is built, so the popup opens under template type 2.
        DataManager.INSTANCE.getConfig().getValue().setTvTemplateType(2);
        typeCode("1357");
        assertNotNull("dashboard started", dashboardStarted());
    }

    @Test
    public void registeredBox_firstTwoCharsOfEachHalf_opensSupervisorDashboard() {
        Preferences.INSTANCE.setKeyRegid(RuntimeEnvironment.getApplication(), "5678-1234");
        typeCode("5612");
        Intent dashboard = dashboardStarted();
        assertNotNull("dashboard started", dashboard);
        // A default of false makes this fail unless supervisor mode sets the extra to true.
        assertTrue(dashboard.getBooleanExtra("isSupervisorMode", false));
    }

    @Test
    public void registeredBox_firstHalf_opensTechnicianDashboard() {
        Preferences.INSTANCE.setKeyRegid(RuntimeEnvironment.getApplication(), "5678-1234");
        typeCode("5678");
        Intent dashboard = dashboardStarted();
        assertNotNull("dashboard started", dashboard);
        assertFalse(dashboard.getBooleanExtra("isSupervisorMode", true));
    }

    @Test
    public void wrongCode_isRefusedWithoutDashboard() {
        Preferences.INSTANCE.setKeyRegid(RuntimeEnvironment.getApplication(), "5678-1234");
        BradabexParentalControlPopupView popup = typeCode("1357");
        // Null means the queue held no dashboard intent at all.
        assertNull(dashboardStarted());
        assertEquals(activity.getString(R.string.wrong_access_code_msg),
                ((TextView) popup.findViewById(R.id.tvParentalControlError)).getText().toString());
    }

    @Test
    public void technicianDashboard_showsStbInfoAndRegisterButtonOpensRegistration() {
        // Launched directly in technician mode, without going through the code popup.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BradabexSystemSettingsActivity.class)
                .putExtra("isSupervisorMode", false);
        BradabexSystemSettingsActivity dashboard =
                Robolectric.buildActivity(BradabexSystemSettingsActivity.class, start).setup().get();

        TextView model = null;
        android.widget.LinearLayout info = dashboard.findViewById(R.id.llSTBInfo);
        StringBuilder all = new StringBuilder();
        // Joins the text of every direct TextView child, so the assertion message shows all info
        // lines when the model line is missing.
        for (int i = 0; i < info.getChildCount(); i++) {
            if (info.getChildAt(i) instanceof TextView) all.append(((TextView) info.getChildAt(i)).getText()).append('\n');
        }
        assertTrue(all.toString(), all.toString().contains("STB : " + android.os.Build.MODEL));

        // The dashboard's settings button must start the registration activity.
        dashboard.findViewById(R.id.btnBradabexSettings).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BradabexRegistrationToBackendActivity.class.getName(), next.getComponent().getClassName());
    }
}
