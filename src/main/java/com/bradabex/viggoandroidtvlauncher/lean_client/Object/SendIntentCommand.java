/*
 * Turns command parameters into an Android Intent, then either launches an app or sends a
 * broadcast. execute reads the flat parameters and builds a candidate intent with createIntent. It
 * offers that intent to Bradabex.INSTANCE.handleOldLouncherIntent first. Only if that call returns
 * false does it send: through the single-extra sendIntent, or, when JSON_EXTRAS is set, by parsing
 * it with parseJsonExtra into a JsonIntent for the list-based overload. Any exception along the
 * way makes execute return false after handleException.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class SendIntentCommand extends Command implements ExecutableWithContext {


    /**
     * Same value as Android's Intent.FLAG_INCLUDE_STOPPED_PACKAGES; it is added to broadcasts so
     * that receivers in apps in the stopped state also get them.
     */
    private static final int FLAG_INCLUDE_STOPPED_PACKAGES = 32;


    /**
     * Matched against ACTION_TYPE after trimming and lower-casing, so " Start_Activity " also
     * selects the launch path.
     */
    private static final String START_ACTIVITY = "start_activity";
    private static final String BROADCAST_INTENT = "broadcast_intent";

    /**
     * Type tags for one extra, compared exactly and case-sensitively; an unknown tag adds no extra
     * but does not fail.
     */
    private static final String EXTRA_TYPE_URL = "url";
    private static final String EXTRA_TYPE_URI = "uri";
    private static final String EXTRA_TYPE_STRING = "string";
    private static final String EXTRA_TYPE_INT = "int";
    private static final String EXTRA_TYPE_BOOLEAN = "boolean";


    /**
     * Private method building an intent with a single extra and starting it as an activity
     * or sending it as a broadcast, depending on the action type.
     *
     * @param context
     */
    private void sendIntent(Context context, String ACTION_NAME, String ACTION_TYPE,
                            String EXTRA_TYPE, String EXTRA_KEY, String EXTRA_VALUE) throws Exception {


        // For broadcasts ACTION_NAME is the intent action; for start_activity the same value is
        // used as a package name, and this intent only carries the extras.
        Intent ourIntent = new Intent(ACTION_NAME);
        // Conversion rules: int uses Integer.valueOf, so "12" gives 12 and "12a" throws
        // NumberFormatException; boolean uses Boolean.valueOf, which gives true only for "true" in
        // any case and false for anything else, never throwing.
        if (EXTRA_TYPE.equals(EXTRA_TYPE_STRING))
            ourIntent.putExtra(EXTRA_KEY, EXTRA_VALUE);
        else if (EXTRA_TYPE.equals(EXTRA_TYPE_INT))
            ourIntent.putExtra(EXTRA_KEY, Integer.valueOf(EXTRA_VALUE));
        else if (EXTRA_TYPE.equals(EXTRA_TYPE_URL)) {
            // new URL throws MalformedURLException for text without a known protocol, such as
            // "example", and execute turns that into a false result.
            URL url = new URL(EXTRA_VALUE);
            ourIntent.putExtra(EXTRA_KEY, url);
        } else if (EXTRA_TYPE.equals(EXTRA_TYPE_URI)) {
            // The value is treated as a file path: "/sdcard/a.mp4" becomes file:/sdcard/a.mp4, and
            // a relative path is resolved against the process working directory.
            File file = new File(EXTRA_VALUE);
            URI uri = file.toURI();
            ourIntent.putExtra(EXTRA_KEY, uri);
        } else if (EXTRA_TYPE.equals(EXTRA_TYPE_BOOLEAN)) {
            ourIntent.putExtra(EXTRA_KEY, Boolean.valueOf(EXTRA_VALUE));
        }
        // Any other ACTION_TYPE falls through both branches, so nothing is sent and the caller
        // still sees success.
        if (ACTION_TYPE.trim().toLowerCase().equals(START_ACTIVITY)) {//in case activity
            Log.d("Command", "ACTION_TYPE is start_activity");
            // ACTION_NAME is looked up as a package; the launch intent receives a copy of
            // ourIntent's extras, while ourIntent's own action is not used.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(ACTION_NAME);
            intent.putExtras(ourIntent);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Needed because the context passed in is not guaranteed to be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else if (ACTION_TYPE.trim().toLowerCase().equals(BROADCAST_INTENT)) { //in case broadcast intent

            ourIntent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.d("Command", "ACTION_TYPE is broadcast_intent");
            context.sendBroadcast(ourIntent);

        } //end if broadcast_intent
    }


    /**
     * Private method building the intent that would be sent, without sending it.
     *
     * @param context
     * @return the built intent
     */
    private Intent createIntent(Context context, String ACTION_NAME, String ACTION_TYPE,
                                String EXTRA_TYPE, String EXTRA_KEY, String EXTRA_VALUE) throws Exception {


        // Builds the intent the same way as the single-extra sendIntent, but returns it unsent so
        // execute can offer it to handleOldLouncherIntent first.
        Intent ourIntent = new Intent(ACTION_NAME);
        if (EXTRA_TYPE.equals(EXTRA_TYPE_STRING))
            ourIntent.putExtra(EXTRA_KEY, EXTRA_VALUE);
        else if (EXTRA_TYPE.equals(EXTRA_TYPE_INT))
            ourIntent.putExtra(EXTRA_KEY, Integer.valueOf(EXTRA_VALUE));
        else if (EXTRA_TYPE.equals(EXTRA_TYPE_URL)) {
            URL url = new URL(EXTRA_VALUE);
            ourIntent.putExtra(EXTRA_KEY, url);
        } else if (EXTRA_TYPE.equals(EXTRA_TYPE_URI)) {
            File file = new File(EXTRA_VALUE);
            URI uri = file.toURI();
            ourIntent.putExtra(EXTRA_KEY, uri);
        } else if (EXTRA_TYPE.equals(EXTRA_TYPE_BOOLEAN)) {
            ourIntent.putExtra(EXTRA_KEY, Boolean.valueOf(EXTRA_VALUE));
        }
        if (ACTION_TYPE.trim().toLowerCase().equals(START_ACTIVITY)) {//in case activity
            Log.d("Command", "ACTION_TYPE is start_activity");
            // For start_activity the variable is replaced by the package's launch intent, so the
            // extras built above are not carried over here, unlike in sendIntent.
            ourIntent = context.getPackageManager().getLaunchIntentForPackage(ACTION_NAME);
            ourIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        } else if (ACTION_TYPE.trim().toLowerCase().equals(BROADCAST_INTENT)) { //in case broadcast intent

            ourIntent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.d("Command", "ACTION_TYPE is broadcast_intent");

        } //end if broadcast_intent

        return ourIntent;
    }


    /**
     * Private method sending intent in case extras come as a jsonObject.
     *
     * @param context
     */
    private void sendIntent(Context context, JsonIntent jsonIntent) throws Exception {


        // Each extra in the list is converted with the same type rules as the single-extra method;
        // a later entry with the same key overwrites an earlier one.
        Intent ourIntent = new Intent(jsonIntent.getActionName());
        for (JsonIntentExtra extra : jsonIntent.getExtras()) {
            if (extra.getType().equals(EXTRA_TYPE_STRING))
                ourIntent.putExtra(extra.getKey(), extra.getValue());
            else if (extra.getType().equals(EXTRA_TYPE_INT))
                ourIntent.putExtra(extra.getKey(), Integer.valueOf(extra.getValue()));
            else if (extra.getType().equals(EXTRA_TYPE_URL)) {
                URL url = new URL(extra.getValue());
                ourIntent.putExtra(extra.getKey(), url);
            } else if (extra.getType().equals(EXTRA_TYPE_URI)) {
                File file = new File(extra.getValue());
                URI uri = file.toURI();
                ourIntent.putExtra(extra.getKey(), uri);
            } else if (extra.getType().equals(EXTRA_TYPE_BOOLEAN)) {
                ourIntent.putExtra(extra.getKey(), Boolean.valueOf(extra.getValue()));
            }
        }
        if (jsonIntent.getActionType().trim().toLowerCase().equals(START_ACTIVITY)) {//in case activity
            Log.d("Command", "ACTION_TYPE is start_activity");
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(jsonIntent.getActionName());
            intent.putExtras(ourIntent);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else if (jsonIntent.getActionType().trim().toLowerCase().equals(BROADCAST_INTENT)) { //in case broadcast intent

            ourIntent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
            Log.d("Command", "ACTION_TYPE is broadcast_intent");
            context.sendBroadcast(ourIntent);

        } //end if broadcast_intent
    }

    private JsonIntent parseJsonExtra(String jsonString) {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are ignored so that extra fields don't fail parsing; any other
        // error is logged and returned as null, which execute turns into an exception.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(jsonString, JsonIntent.class);
        } catch (Exception e) {
            Log.e("Command", "Can't parse jsonIntent: " , e);
            return null;
        }
    }

    @Override
    public boolean execute(Context context, StringBuffer answer ) {
        try {
            String ACTION_NAME = getCommandParam("ACTION_NAME");
            String ACTION_TYPE = getCommandParam("ACTION_TYPE");
            String EXTRA_TYPE = getCommandParam("EXTRA_TYPE");
            String EXTRA_KEY = getCommandParam("EXTRA_KEY");
            String EXTRA_VALUE = getCommandParam("EXTRA_VALUE");
            String JSON_EXTRAS = getCommandParam("JSON_EXTRAS");

            // Built before the branch, so the flat EXTRA_* parameters are converted even when
            // JSON_EXTRAS is used, and a conversion failure here ends execute with false.
            Intent i = createIntent(context, ACTION_NAME, ACTION_TYPE,
                    EXTRA_TYPE, EXTRA_KEY, EXTRA_VALUE);

            // A true result means the intent was taken over, and nothing further is sent.
            if (Bradabex.INSTANCE.handleOldLouncherIntent(ACTION_NAME, i, context)) { // in case Bradabex old launcher intent
                return true;
            } else { // in case not our intent

                Log.d("Command", "ActionTipe" + ACTION_NAME);
                if (StringUtilities.isNullOrEmpty(JSON_EXTRAS)) {
                    sendIntent(context, ACTION_NAME, ACTION_TYPE,
                            EXTRA_TYPE, EXTRA_KEY, EXTRA_VALUE);
                } else {// in case extras string
                    JsonIntent jsonIntent = parseJsonExtra(JSON_EXTRAS);
                    if (jsonIntent == null) {
                        throw new Exception("Can't parse JsonIntent.");
                    }
                    sendIntent(context, jsonIntent);
                }

            }
        } catch (Exception e) {
            // Every failure, including parse and conversion errors, is passed with answer to
            // handleException, and execute then returns false.
            handleException( answer , e);
            return false;
        }

        return true;
    }
}
