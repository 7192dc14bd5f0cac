/*
 * Stand-in for the Google Maps Android API's CameraUpdate (not the real SDK).
 * A camera move that fits the given bounds (the padding is not kept: nothing is drawn).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds mBounds;

    CameraUpdate(LatLngBounds bounds) {
        mBounds = bounds;
    }
}
