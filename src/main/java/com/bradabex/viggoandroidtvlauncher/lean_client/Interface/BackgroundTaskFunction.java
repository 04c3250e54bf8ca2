/*
 * Background unit of work taking one Object and returning one Object.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Interface;

public abstract interface BackgroundTaskFunction
{
    public Object doItBackground(Object object);
}
