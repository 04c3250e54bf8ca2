/*
 * Relays a TV command string to other components by sending two broadcasts. Both carry the same
 * command under the "tv_cmd" extra but use different actions.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.content.Intent;

public class TVUtils {

    private static final String INTENT_IR_NATIVE_TV_CMD ="com.irNativeAPI.TVCMD";
    private static final String INTENT_SETTINGS_TV_CMD  ="app.bradabex_settings.TVCMD";
    private static final String INTENT_EXTRA_KEY_TV_CMD = "tv_cmd";

    /**
     * Both broadcasts are always sent, one after the other, and nothing checks whether any
     * receiver handles them.
     */
    public static void sendTVCommand(Context context, String tvCommand) {

        Intent command = new Intent(INTENT_IR_NATIVE_TV_CMD);
        command.putExtra(INTENT_EXTRA_KEY_TV_CMD, tvCommand);
        context.sendBroadcast(command);

        Intent controlSettingsIntent=new Intent(INTENT_SETTINGS_TV_CMD);
        controlSettingsIntent.putExtra(INTENT_EXTRA_KEY_TV_CMD, tvCommand);
        context.sendBroadcast(controlSettingsIntent);
    }

}
