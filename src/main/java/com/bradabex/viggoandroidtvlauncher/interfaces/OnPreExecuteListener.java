/*
 * Callback invoked just before a task starts its work.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces;

public abstract interface OnPreExecuteListener
{
	public void onTaskPreExecute();
}
