/*
 * Groups an ordered list of Commands with a log id, a retry count and an interval; it only stores
 * these values, and whatever runs the macro reads them back.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import java.util.ArrayList;
import java.util.List;

public class Macro
{
    private int logId;
    /**
     * Starts empty so AddCommand works before setCommands is ever called.
     */
    private List<Command> commands = new ArrayList<Command>();
    private int maxRetries;
    private long interval;

    public void setLogId(int logId)
    {
        this.logId = logId;
    }

    public int getLogId()
    {
        return logId;
    }

    /**
     * Keeps the caller's list object itself, so AddCommand afterwards appends to that same list;
     * passing null makes AddCommand throw.
     */
    public void setCommands(List<Command> commands)
    {
        this.commands = commands;
    }

    public List<Command> getCommands()
    {
        return commands;
    }

    public void AddCommand(Command command)
    {
        this.commands.add(command);
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getMaxRetries()
    {
        return maxRetries;
    }

    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    public long getInterval()
    {
        return interval;
    }
}
