/*
 * Holds one VOD charge: a numeric charge id, a movie id string, a PurchaseStatus and a duration
 * stored as a Date. The constructor sets all four with no checks, so null values are accepted, and
 * each field has a plain setter.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import java.util.Date;

public class VODCharge {
    private int charge_id;
    private String movie_id;
    private PurchaseStatus status;
    /**
     * Kept as a Date object rather than a number of milliseconds, and the caller decides which
     * instant it holds.
     */
    private Date duration;

    public VODCharge(int charge_id, String movie_id, PurchaseStatus status, Date duration) {
        this.charge_id = charge_id;
        this.movie_id = movie_id;
        this.status = status;
        this.duration = duration;
    }

    public void setCharge_id(int charge_id) {
        this.charge_id = charge_id;
    }

    public int getCharge_id() {
        return charge_id;
    }

    public void setMovie_id(String movie_id) {
        this.movie_id = movie_id;
    }

    public String getMovie_id() {
        return movie_id;
    }

    public void setStatus(PurchaseStatus status) {
        this.status = status;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public void setDuration(Date duration) {
        this.duration = duration;
    }

    public Date getDuration() {
        return duration;
    }
}
