/*
 * Single no-argument unit of work meant to run in the background.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces;

public abstract interface BackgroundTask
{
	public void doItBackground();
}
