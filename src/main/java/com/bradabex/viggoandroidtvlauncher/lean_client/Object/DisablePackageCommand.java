/*
 * Command for the disablepackage type; execute looks up PKG_NAME and returns true unless an
 * exception occurs, which is reported through handleException with a false result.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.Executable;

public class DisablePackageCommand extends Command implements Executable
{
    private final static String CMD_PREFIX = "pm disable";

    public boolean execute(StringBuffer sbErrCode)
    {
        try
        {
            getCommandParam(CommandParam.PKG_NAME);
        }
        catch (Exception e)
        {
            handleException(sbErrCode, e);
            return false;
        }

        return true;
    }
}
