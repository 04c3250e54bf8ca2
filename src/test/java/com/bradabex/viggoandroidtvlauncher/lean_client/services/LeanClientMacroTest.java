/*
 * Robolectric tests of the lean-client macro path. One test runs a full sync against the server
 * that BackendStandInRule runs, with a temporary folder as the box directory, then checks the
 * downloaded file, the broadcast the macro sent and the lcset answers collected in macroAnswers.
 * The other tests feed XML straight to MacroParser and check the parsed commands or execute one.
 * answer and await let the sync test wait on answers that arrive from the sync's own threads.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.CommandParam;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.Macro;
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.RebootCommand;
import com.bradabex.viggoandroidtvlauncher.lean_client.XmlParser.MacroParser;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sync fetches the stand-in's macro (lcget), runs its commands and answers each one (lcset). */
@RunWith(RobolectricTestRunner.class)
public class LeanClientMacroTest {

    @Rule
    public BackendStandInRule backend = new BackendStandInRule();
    /**
     * A fresh, empty directory per test, used as the box directory so downloads land there and are
     * removed afterwards.
     */
    @Rule
    public TemporaryFolder box = new TemporaryFolder();

    /** The lcset answer of the command whose Info starts with numId + ":". */
    private Map<String, String> answer(String numId) {
        // The list is locked while it is scanned, since answers may still be added while the sync
        // runs.
        synchronized (backend.backend.macroAnswers) {
            // Callers pass the colon, as in "1:", so a numId of 1 does not also match an Info
            // starting "17:".
            for (Map<String, String> a : backend.backend.macroAnswers) if (a.get("Info").startsWith(numId)) return a;
        }
        // Null until that command has been answered.
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 polls 50 ms apart, about 15 seconds, before the final check fails with "timed
        // out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void syncRunsMacroCommandsAndReportsEach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.INSTANCE.setKeyRegid(app, "ABCD-1234");
        // Makes the download command write under the temporary folder instead of a real box path.
        backend.backend.boxDir = box.getRoot().getPath();

        // the stand-in's macro has a blank line between its commands
        ((TViiiiApplication) app).syncWithServer();
        // Waits for command 7's answer, then reads the others, which the test expects to be
        // present by then.
        await(() -> answer("7:") != null);
        File downloaded = new File(box.getRoot(), "lean_client/news.json");
        // The downloaded copy must match the source file byte for byte.
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/backend/news.json").toPath())),
                new String(Files.readAllBytes(downloaded.toPath())));
        Intent sent = null;
        // Scans a copy of the broadcast list and keeps the last intent with this action.
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if ("app.lean_client.tviiii.TEST".equals(i.getAction())) sent = i;
        }
        assertEquals("101", sent.getStringExtra("room"));

        // LogId 77 comes from the macro's LogId attribute and is repeated in every answer.
        assertEquals("77", answer("1:").get("LogId"));
        assertEquals("true", answer("1:").get("IsCompleted"));
        assertEquals("true", answer("2:").get("IsCompleted"));
        // the download of a file the backend doesn't have is reported as failed
        assertEquals("false", answer("7:").get("IsCompleted"));
    }

    @Test
    public void unknownCommandTypeKeepsTheOtherCommands() {
        Macro macro = new MacroParser().parseList("<Macro LogId=\"78\" MaxRetries=\"0\" Interval=\"1000\">"
                + "<Command numId=\"1\"><CommandType>screenshot</CommandType><CommandParams/></Command>"
                + "<Command numId=\"2\"><CommandType>reboot</CommandType><CommandParams/></Command></Macro>");
        assertNotNull(macro);
        // Both commands remain after parsing: the unrecognized screenshot type does not stop the
        // parse, and the reboot keeps numId 2.
        assertEquals(2, macro.getCommands().size());
        assertTrue(macro.getCommands().get(1) instanceof RebootCommand);
        assertEquals(2, macro.getCommands().get(1).getNumId());
    }

    @Test
    public void downloadSourceKeepsItsCase() {
        Macro macro = new MacroParser().parseList("<Macro LogId=\"80\" MaxRetries=\"0\" Interval=\"1000\">"
                + "<Command numId=\"1\"><CommandType>download</CommandType><CommandParams>"
                + "<SRC_URI>http://hotel.example/Files/Menu.PDF</SRC_URI><DST_FILENAME>/box/menu.pdf</DST_FILENAME>"
                + "</CommandParams></Command></Macro>");
        // The upper and lower case in the path and extension is kept exactly, not lowercased.
        assertEquals("http://hotel.example/Files/Menu.PDF", macro.getCommands().get(0).getCommandParam(CommandParam.SRC_URI));
    }

    @Test
    public void startActivityCommandPassesItsExtra() {
        Application app = RuntimeEnvironment.getApplication();
        Macro macro = new MacroParser().parseList("<Macro LogId=\"79\" MaxRetries=\"0\" Interval=\"1000\">"
                + "<Command numId=\"1\"><CommandType>sendintent</CommandType><CommandParams>"
                + "<ACTION_NAME>" + app.getPackageName() + "</ACTION_NAME><ACTION_TYPE>start_activity</ACTION_TYPE>"
                + "<EXTRA_KEY>room</EXTRA_KEY><EXTRA_VALUE>101</EXTRA_VALUE><EXTRA_TYPE>string</EXTRA_TYPE>"
                + "</CommandParams></Command></Macro>");
        // execute returns true when the intent was sent; the StringBuffer receives its output
        // text.
        assertTrue(((ExecutableWithContext) macro.getCommands().get(0)).execute(app, new StringBuffer()));
        // Robolectric records started activities, so the intent and its string extra can be read
        // back.
        assertEquals("101", shadowOf(app).getNextStartedActivity().getStringExtra("room"));
    }
}
