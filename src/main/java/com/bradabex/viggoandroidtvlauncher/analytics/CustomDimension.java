/*
 * Gives six keys the fixed indexes 1 through 6 in declaration order, readable only within the
 * package through getIndex.
 */
package com.bradabex.viggoandroidtvlauncher.analytics;

public enum CustomDimension {

    CID(1),
    BID(2),
    RID(3),
    SID(4),
    UID(5),
    CHECKED_IN(6);

    private int index;

    CustomDimension(int index) {
        this.index = index;
    }

    int getIndex() {
        return index;
    }
}
