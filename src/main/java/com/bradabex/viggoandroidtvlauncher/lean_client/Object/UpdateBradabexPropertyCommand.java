/*
 * A command whose execute ignores its context and answer buffer and always returns false, doing no
 * work.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import android.content.Context;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext;

public class UpdateBradabexPropertyCommand extends Command implements ExecutableWithContext {


    @Override
    public boolean execute(Context context, StringBuffer answer) {

        return false;
    }
}
