/*
 * Wraps a positive room number, and Jackson builds it through the annotated constructor from the
 * roomNumber property.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RoomInfo {

    private int roomNumber;

    public RoomInfo(@JsonProperty("roomNumber") int roomNumber) {
        setRoomNumber(roomNumber);
    }

    public void setRoomNumber(int roomNumber) {
        // Zero or a negative number, e.g. 0, throws NullPointerException, and the constructor hits
        // this check too.
        if (roomNumber <= 0) {
            throw new NullPointerException("roomNumber is ilegal");
        }
        this.roomNumber = roomNumber;
    }

    public int getRoomNumber() {
        return roomNumber;
    }
}
