/*
 * Command for the enablepackage type: looks up PKG_NAME, then calls the touch hooks in order,
 * reporting any exception through handleException.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.Executable;

public class EnablePackageCommand extends Command implements Executable
{
    private final static String CMD_PREFIX = "pm enable";

    public boolean execute(StringBuffer sbErrCode)
    {
        try
        {
            getCommandParam(CommandParam.PKG_NAME);

            // DoTouchCommand must run before RmTouchCommand; in Command these only log and do
            // nothing.
            DoTouchCommand();

            RmTouchCommand();
        }
        catch (Exception e)
        {
            handleException(sbErrCode, e);
            return false;
        }

        return true;
    }
}
