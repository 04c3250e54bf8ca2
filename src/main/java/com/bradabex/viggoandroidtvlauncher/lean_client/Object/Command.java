/*
 * Base for remote commands: holds a numeric id, a type string matched against the constants below,
 * and an ordered list of key/value CommandParams that subclasses look up by key. Subclasses
 * implement Executable or ExecutableWithContext and route failures through handleException, which
 * logs and appends to the caller's error buffer. DoTouchCommand and RmTouchCommand are hooks
 * subclasses may call around their work.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class Command
{
    public final static String TAG = "Command";

    public final static String UPDATE_BRADABEX_PROPERTY ="updateviggoproperty";
    public final static String INSTALL_APK = "installapk";
    public final static String UNINSTALL_APK = "uninstallapk";
    public final static String DOWNLOAD = "download";
    public final static String DOWNLOAD_AND_INSTALL = "downloadandinstall";
    public final static String MOVE_FILE = "movefile";
    public final static String DELETE_FILE = "deletefile";
    public final static String CHANGE_LOCALE = "changelocale";
    public final static String REBOOT = "reboot";
    public final static String DELETE_APPLICATION_CACHE_DATA = "deleteapplicationcachefiles";
    public final static String CLEAR_APPLICATION_USER_DATA = "clearapplicationuserdata";
    public final static String DISABLE_PACKAGE = "disablepackage";
    public final static String ENABLE_PACKAGE = "enablepackage";
    public final static String SEND_INTENT = "sendintent";

    private int numId;
    private String commandType;
    /**
     * Starts as an empty list so addCommandParams works without a prior setCommandParams call.
     */
    private List<CommandParam> commandParams = new ArrayList<CommandParam>();
    public void setNumId(int numId)
    {
        this.numId = numId;
    }

    public int getNumId()
    {
        return numId;
    }

    public void setCommandType(String commandType)
    {
        this.commandType = commandType;
    }

    public String getCommandType()
    {
        return commandType;
    }

    /**
     * Stores the given list itself, so later changes made through either reference are seen by
     * both; passing null makes every lookup and add throw.
     */
    public void setCommandParams(List<CommandParam> commandParams) {
        this.commandParams = commandParams;
    }

    public List<CommandParam> getCommandParams()
    {
        return commandParams;
    }

    public void addCommandParams(CommandParam commandParams)
    {
        this.commandParams.add(commandParams);
    }

    /**
     * Scans the whole list and removes only the last case-insensitive match, so with duplicate
     * keys earlier entries stay; an unmatched key changes nothing, and a null key throws
     * NullPointerException.
     */
    public void deleteCommandParams(String key)
    {
        CommandParam commandParamToDelete = null;

        for(CommandParam commandParam : commandParams)
        {
            if(key.equalsIgnoreCase(commandParam.getKey()))
                commandParamToDelete = commandParam;
        }

        if(commandParamToDelete != null)
            commandParams.remove(commandParamToDelete);
    }

    /**
     * Returns the value of the first entry whose key matches ignoring case, so "pkg_name" finds
     * PKG_NAME; null means no match or a stored null value.
     */
    public String getCommandParam(String key)
    {
        for(CommandParam commandParam : commandParams)
        {
            if(key.equalsIgnoreCase(commandParam.getKey()))
                return commandParam.getValue();
        }
        return null;
    }

    /**
     * Same first-match lookup as getCommandParam but returns the CommandParam itself, letting
     * callers tell a missing key (null) from a null value.
     */
    public CommandParam getCommandParamAll(String key)
    {
        for (CommandParam commandParam : commandParams)
        {
            if (key.equalsIgnoreCase(commandParam.getKey()))
                return commandParam;
        }
        return null;
    }

    public void DoTouchCommand()
    {
        Log.d(Command.TAG, "DoTouchCommand before");
        Log.d(Command.TAG, "DoTouchCommand after");
    }

    public void RmTouchCommand()
    {
    }

    /**
     * Logs the exception and appends its message to the error buffer.
     */
    public void handleException(StringBuffer sbErrCode, Exception e)
    {
        String szMessage = getCommandType() + " exception:";
        Log.e(TAG, szMessage, e);
        sbErrCode.append(szMessage + e.getMessage());
    }
}
