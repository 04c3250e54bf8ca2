/*
 * Maps purchase states to ids 0 to 2. fromInt indexes values() by id, which works because each id
 * equals its ordinal.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public enum PurchaseStatus {
    SALABLE(0),
    PENDING (1),
    BOUGHT(2);

    private int id;

    PurchaseStatus(int id) { this.id = id; }
    public int getId() { return id; }

    public static PurchaseStatus fromInt(int id) {
        // An id outside 0..2 throws ArrayIndexOutOfBoundsException.
        return PurchaseStatus.values()[id];
    }
}
