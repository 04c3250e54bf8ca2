/*
 * Callback receiving a task's result object once it completes.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces;

public abstract interface OnPostExecuteListener
{
	public void onTaskCompleted(Object object);
}
