package com.bradabex.viggoandroidtvlauncher.object;

import java.util.Date;

/**
 * One row of the Purchases table: the purchase state of a tile and when it expires.
 */
public class Purchase {
    private int id;
    private int tileId;
    private PurchaseStatus status;
    private Date expiry;
    private Date datePurchased;

    public Purchase(int id, int tileId, PurchaseStatus status, Date expiry, Date datePurchased) {
        this.id = id;
        this.tileId = tileId;
        this.status = status;
        this.expiry = expiry;
        this.datePurchased = datePurchased;
    }

    public int getTileId() {
        return tileId;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public void setStatus(PurchaseStatus status) {
        this.status = status;
    }

    public Date getExpiry() {
        return expiry;
    }
}
