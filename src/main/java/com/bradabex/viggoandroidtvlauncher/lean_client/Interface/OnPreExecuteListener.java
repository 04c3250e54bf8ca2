/*
 * Callback invoked just before a task starts its work.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Interface;

public abstract interface OnPreExecuteListener
{
    public void onTaskPreExecute();
}
