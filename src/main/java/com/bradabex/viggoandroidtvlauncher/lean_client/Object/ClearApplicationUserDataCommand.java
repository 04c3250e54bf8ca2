/*
 * Context-taking command whose execute always returns false and leaves the error buffer empty.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import android.content.Context;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext;

public class ClearApplicationUserDataCommand extends Command implements ExecutableWithContext
{
    public boolean execute(Context context, StringBuffer sbErrCode)
    {
        return false;
    }
}
