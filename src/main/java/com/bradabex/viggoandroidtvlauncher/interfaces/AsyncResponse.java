/*
 * Callback receiving registration and id-sync flags when an asynchronous operation finishes.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces;

public interface AsyncResponse
{
    void processFinish(Boolean isRegistered, Boolean isIdSync);
}
