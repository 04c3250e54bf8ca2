/*
 * Command that runs with an Android Context, reporting errors into a buffer.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Interface;

import android.content.Context;

public interface ExecutableWithContext
{
    boolean execute(Context context, StringBuffer sbErrCode);
}
