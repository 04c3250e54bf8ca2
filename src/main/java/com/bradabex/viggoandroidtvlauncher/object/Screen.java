package com.bradabex.viggoandroidtvlauncher.object;

import java.util.ArrayList;

/**
 * One screen of the configuration: where its tiles go. Locations are sorted in place by their
 * readers, so the list is kept by reference.
 */
public class Screen {
    private ArrayList<Location> locations;
    private Analytics analytics;

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }
}
