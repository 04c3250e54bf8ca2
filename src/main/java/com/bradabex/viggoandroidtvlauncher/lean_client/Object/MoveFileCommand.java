/*
 * Command for the movefile type; execute looks up APK_FILENAME then DST_FILENAME and returns true
 * unless an exception is reported via handleException.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.Executable;

public class MoveFileCommand extends Command implements Executable
{
    private final static String CMD_PREFIX = "mv";

    public MoveFileCommand()
    {

    }

    public boolean execute(StringBuffer sbErrCode)
    {
        try
        {
            getCommandParam(CommandParam.APK_FILENAME);
            getCommandParam(CommandParam.DST_FILENAME);
        }
        catch (Exception e)
        {
            handleException(sbErrCode, e);
            return false;
        }

        return true;
    }
}
