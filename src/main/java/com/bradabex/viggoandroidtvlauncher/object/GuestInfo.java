/*
 * Holds one guest's name, locale, reservation id, arrival and planned departure dates and a charge
 * flag, bound from JSON whose keys differ from the field names. Each JsonProperty pins the key:
 * capitalised for the first three fields, snake_case for the rest.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GuestInfo {

    @JsonProperty("GuestName")
    private String guestName;

    @JsonProperty("GuestLocale")
    private String guestLocale;

    @JsonProperty("GuestReservationId")
    private String guestReservationId;

    /**
     * Both dates stay raw strings; no parsing or format check happens here.
     */
    @JsonProperty("planned_departure_date")
    private String plannedDepartureDate;

    @JsonProperty("arrival_date")
    private String arrivalDate;

    /**
     * Defaults to false when the key is absent, as a primitive boolean.
     */
    @JsonProperty("can_be_charged")
    private boolean canBeCharged;


    public String getGuestName() {
        return guestName;
    }


    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }


    public String getGuestLocale() {
        return guestLocale;
    }


    public void setGuestLocale(String guestLocale) {
        this.guestLocale = guestLocale;
    }


    public String getGuestReservationId() {
        return guestReservationId;
    }


    public void setGuestReservationId(String guestReservationId) {
        this.guestReservationId = guestReservationId;
    }

    /**
     * Returns only the guest name, so it returns null when no name is set.
     */
    @Override
    public String toString() {
        return getGuestName();
    }

    public String getPlannedDepartureDate() {
        return plannedDepartureDate;
    }


    public void setPlannedDepartureDate(String plannedDepartureDate) {
        this.plannedDepartureDate = plannedDepartureDate;
    }


    public String getArrivalDate() {
        return arrivalDate;
    }


    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public boolean isCanBeCharged() {
        return canBeCharged;
    }

    public void setCanBeCharged(boolean canBeCharged) {
        this.canBeCharged = canBeCharged;
    }

}
