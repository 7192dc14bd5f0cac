/*
 * Stand-in for the Google Maps Android API's Marker (not the real SDK).
 * A marker added to the stand-in GoogleMap; it shows as a button titled with its title.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final String mTitle;

    // Made by the stand-in GoogleMap from the options given to addMarker.
    public Marker(MarkerOptions options) {
        mTitle = options.getTitle();
    }

    public String getTitle() {
        return mTitle;
    }
}
