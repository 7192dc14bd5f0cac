/*
 * Stand-in for the Google Maps Android API's MarkerOptions (not the real SDK).
 * The position and title of a marker to add to the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    // Kept for the API; the stand-in map draws no positions.
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }
}
