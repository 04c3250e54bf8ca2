/*
 * Tests the registration screen against the backend rule. A valid key and room store the ids and
 * start loading and the service. A key over quota shows a failure, and a blank room or an
 * auto_register launch with empty fields is refused. A stored push token leads, after ten seconds,
 * to a new regid. The demo popup registers a valid email and rejects a bad one. The activity field
 * is shared by fill, prefs and awaitDialog, so open or a direct assignment must run first. Answers
 * arrive from another thread, hence the bounded polling in await.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.smart_manager.service.SmartManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Registration with a key; demo registration. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationToBackendTest {

    @Rule
    public BackendStandInRule backend = new BackendStandInRule();

    /**
     * Set by open or directly by a test; the helpers dereference it without a null check.
     */
    private BradabexRegistrationToBackendActivity activity;

    private BradabexRegistrationToBackendActivity open() {
        ActivityController<BradabexRegistrationToBackendActivity> c =
                Robolectric.buildActivity(BradabexRegistrationToBackendActivity.class).setup();
        activity = c.get();
        return activity;
    }

    private void fill(String key, String room) {
        // The key must contain a hyphen: "ABCD-1234" splits into "ABCD" and "1234" for the two key
        // fields. Without a hyphen, halves[1] throws.
        String[] halves = key.split("-");
        ((EditText) activity.findViewById(R.id.et_reg_key_1)).setText(halves[0]);
        ((EditText) activity.findViewById(R.id.et_reg_key_2)).setText(halves[1]);
        ((EditText) activity.findViewById(R.id.room)).setText(room);
        activity.findViewById(R.id.send).performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each advancing the looper 100 ms and sleeping 20 ms, which is about 30
        // s simulated and 6 s of wall time. The final assert turns a timeout into a failure
        // instead of an endless loop.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private AlertDialog awaitDialog(String title) throws InterruptedException {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must be a showing AlertDialog with exactly this title, so an
            // earlier or differently titled dialog does not end the wait.
            return d instanceof AlertDialog && d.isShowing()
                    && title.equals(shadowOf((AlertDialog) d).getTitle().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the activity keeps its session values in this named file.
        return activity.getSharedPreferences("bradabex-session", 0);
    }

    @Test
    public void registerWithKeyStoresIdsAndOpensLoading() throws Exception {
        open();
        fill("ABCD-1234", "101");

        AlertDialog success = awaitDialog("Success");
        assertEquals("ABCD-1234", prefs().getString("key_regid", null));
        assertEquals("101", prefs().getString("key_rid", null));
        // The bid and cid are the values the backend rule answers for this key.
        assertEquals("1001", prefs().getString("key_bid", null));
        assertEquals("0", prefs().getString("key_cid", null));
        assertNotNull(backend.backend.rooms.get("ABCD-1234").get("101/1"));

        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(activity.getApplication());
        List<String> started = new ArrayList<>();
        // Activities and services go into one list, so the assertion message shows everything that
        // was started.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) started.add(String.valueOf(i.getComponent()));
        for (Intent i; (i = app.getNextStartedService()) != null; ) started.add(String.valueOf(i.getComponent()));
        assertTrue(started.toString(), started.contains(new ComponentName(activity, LoadingActivity.class).toString()));
        assertTrue(started.toString(), started.contains(new ComponentName(activity, SmartManagerService.class).toString()));
        assertTrue(activity.isFinishing());
    }

    /** Ten seconds after registering without a push, the box registers for push; the answer becomes the regid. */
    @Test
    public void pushRegistrationAnswerBecomesRegid() throws Exception {
        open();
        // The stored token is the value the backend must later hold for the new regid.
        prefs().edit().putString("key_gcm_registration_id", "pushy-token").commit();
        fill("ABCD-1234", "103");
        awaitDialog("Success");

        // Advances the looper past the ten-second delay. The wait then ends once the regid in
        // prefs is a key in the backend's push ids, which means the regid was replaced by the
        // backend's answer.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        await(() -> backend.backend.pushIds.containsKey(prefs().getString("key_regid", "")));
        String regid = prefs().getString("key_regid", null);
        assertEquals("pushy-token", backend.backend.pushIds.get(regid));
        assertEquals("ABCD-1234", backend.backend.regIds.get(regid));
    }

    @Test
    public void keyOverQuotaShowsQuotaDialog() throws Exception {
        open();
        fill("FULL-0000", "102");

        AlertDialog failure = awaitDialog("Failure");
        assertTrue(shadowOf(failure).getMessage().toString().startsWith("You exceeded hotel quota."));
        // The failure leaves no regid behind.
        assertEquals(null, prefs().getString("key_regid", null));
    }

    @Test
    public void shortKeyHalfMarkedRedAndFormWithoutRoomRefused() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.et_reg_key_2)).setText("12");
        assertEquals(android.graphics.Color.RED,
                ((EditText) activity.findViewById(R.id.et_reg_key_2)).getCurrentTextColor());
        // A room of only spaces counts as empty, so the send is refused and the backend records no
        // room.
        fill("ABCD-1234", "  ");

        awaitDialog("Error!");
        assertTrue(backend.backend.rooms.isEmpty());
    }

    @Test
    public void autoRegisterExtraSendsTheForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BradabexRegistrationToBackendActivity.class)
                .putExtra("auto_register", true);
        activity = Robolectric.buildActivity(BradabexRegistrationToBackendActivity.class, intent).setup().get();

        awaitDialog("Error!");
        assertTrue(backend.backend.rooms.isEmpty());
    }

    @Test
    public void demoRegistrationStoresDemoIds() throws Exception {
        open();
        activity.findViewById(R.id.demo_button).performClick();
        // getDialog returns the popup the demo button just opened.
        Dialog popup = activity.getDialog();
        ((EditText) popup.findViewById(R.id.popup_demo_name)).setText("Dana");
        ((EditText) popup.findViewById(R.id.popup_demo_email)).setText(" dana@example.com ");
        popup.findViewById(R.id.button_agree).performClick();

        awaitDialog("Success");
        // The expected room id is "bradabex" followed by the stored Wi-Fi MAC with its colons
        // removed.
        String mac = prefs().getString("key_wifi_mac", "").replace(":", "");
        assertEquals("XXXX-XXXX", prefs().getString("key_regid", null));
        assertEquals("bradabex" + mac, prefs().getString("key_rid", null));
        assertEquals("1", prefs().getString("key_sid", null));
        // The email reaches the backend without the surrounding spaces typed above.
        assertEquals("dana@example.com", backend.backend.demoRegistrations.get(0).get("email"));
    }

    @Test
    public void demoWithBadEmailKeepsPopupOpen() throws Exception {
        open();
        activity.findViewById(R.id.demo_button).performClick();
        Dialog popup = activity.getDialog();
        ((EditText) popup.findViewById(R.id.popup_demo_name)).setText("Dana");
        ((EditText) popup.findViewById(R.id.popup_demo_email)).setText("not-an-email");
        popup.findViewById(R.id.button_agree).performClick();

        // A malformed email keeps the popup open, shows the email error and sends nothing.
        assertTrue(popup.isShowing());
        assertEquals(android.view.View.VISIBLE, popup.findViewById(R.id.error_email_demo).getVisibility());
        assertTrue(backend.backend.demoRegistrations.isEmpty());
    }
}
