/*
 * Context-free command whose execute always returns false without touching the error buffer.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.Executable;

public class ChangeSystemLocaleCommand extends Command implements Executable
{
    public ChangeSystemLocaleCommand()
    {

    }

    public boolean execute(StringBuffer sbErrCode)
    {
        return false;
    }
}
