/*
 * Holds a command-execution entry point that accepts a caller name and a command but performs no
 * work.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Utilities;

public class TerminalUtils {

	protected final static String TAG = TerminalUtils.class.getSimpleName();
	private final static String CMD_FORMAT = "%s %s";

	// Does nothing.
	public static void executeCommand(final String callerSimpleName, final String pCommand) throws Exception {
	}
}
