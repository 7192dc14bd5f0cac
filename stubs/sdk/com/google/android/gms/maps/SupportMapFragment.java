/*
 * Stand-in for the Google Maps Android API's SupportMapFragment (not the real SDK).
 * Its GoogleMap exists from construction, so getMap() works right after layout inflation.
 * Its view is a vertical LinearLayout the stand-in GoogleMap fills with a camera line and one
 * button per marker.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public SupportMapFragment() {
    }

    public final GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        mMap.attachView(layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        mMap.detachView();
        super.onDestroyView();
    }
}
