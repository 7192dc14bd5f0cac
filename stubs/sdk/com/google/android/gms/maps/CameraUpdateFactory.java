/*
 * Stand-in for the Google Maps Android API's CameraUpdateFactory (not the real SDK).
 * Makes the bounds camera move the app uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds);
    }
}
