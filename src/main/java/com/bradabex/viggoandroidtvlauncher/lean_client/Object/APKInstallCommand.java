/*
 * Command for the installapk type that runs with a Context; its execute only writes a debug log
 * line and always reports success, leaving the error buffer untouched.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext;

public class APKInstallCommand extends Command implements ExecutableWithContext
{
    private static final String WILDCARD = "*.apk";
    private static final String APK_EXTENSION = ".apk";

    public APKInstallCommand()
    {

    }

    public boolean execute(Context context, StringBuffer sbErrCode)
    {
        Log.d(TAG, "APKInstallCommand execute");
        return true;
    }
}
