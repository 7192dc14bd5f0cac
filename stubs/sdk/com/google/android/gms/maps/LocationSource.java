/*
 * Stand-in for the Google Maps Android API's LocationSource (not the real SDK).
 * The stand-in GoogleMap only keeps the source it is given; it never activates it.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
