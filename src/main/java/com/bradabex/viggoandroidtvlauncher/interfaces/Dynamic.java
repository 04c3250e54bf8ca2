/*
 * Contract for components that can be switched on and off.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces;

public abstract interface Dynamic
{
    void activate();

    void deactivate();
}
