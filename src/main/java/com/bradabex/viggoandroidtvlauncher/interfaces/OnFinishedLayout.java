/*
 * Callback fired when a layout finishes, identified by a hash code.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces;

public interface OnFinishedLayout
{
    void OnFinishedLayout(int hashCode);
}
