/*
 * Command for the deletefile type; execute looks up the DST_FILENAME parameter and returns true
 * unless that lookup throws, in which case the error goes to handleException.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.Executable;

public class DeleteFileCommand extends Command implements Executable
{
    private final static String CMD_PREFIX = "rm";
    public DeleteFileCommand()
    {

    }

    public boolean execute(StringBuffer sbErrCode)
    {
        try
        {
            // The looked-up value is not kept; a missing key yields null here without raising.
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
