/*
 * Command that runs, reporting errors into a buffer and success as boolean.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Interface;

public interface Executable
{
	boolean execute(StringBuffer sbErrCode);
}
