/*
 * Stand-in for the Google Maps Android API's GoogleMap (not the real SDK).
 * No map is drawn: once its SupportMapFragment has a view, the map shows a "Camera: ..." line
 * with the bounds of the last moveCamera and one Button per marker, titled with the marker's
 * title; tapping a button calls the OnMarkerClickListener with that marker.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMarkerClickListener mOnMarkerClickListener;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private LatLngBounds mCameraBounds;

    // Set while the fragment's view exists.
    private LinearLayout mLayout;
    private TextView mCameraLine;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        if (mLayout != null) {
            addMarkerButton(marker);
        }
        return marker;
    }

    // Removes every marker and its button; the camera line stays.
    public void clear() {
        mMarkers.clear();
        if (mLayout != null) {
            mLayout.removeViews(1, mLayout.getChildCount() - 1);
        }
    }

    // Kept only: the stand-in has no location layer.
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    // Kept only: the stand-in never activates the source.
    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraBounds = update.mBounds;
        showCamera();
    }

    /**
     * Fills the fragment's new view with the camera line and the markers added so far.
     */
    void attachView(LinearLayout layout) {
        mLayout = layout;
        mCameraLine = new TextView(layout.getContext());
        layout.addView(mCameraLine);
        showCamera();
        for (Marker marker : mMarkers) {
            addMarkerButton(marker);
        }
    }

    void detachView() {
        mLayout = null;
        mCameraLine = null;
    }

    private void addMarkerButton(final Marker marker) {
        Button button = new Button(mLayout.getContext());
        button.setText(marker.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMarkerClickListener != null) {
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mLayout.addView(button);
    }

    private void showCamera() {
        if (mCameraLine == null || mCameraBounds == null) {
            return;
        }
        mCameraLine.setText(String.format(Locale.US, "Camera: %.2f,%.2f \u2013 %.2f,%.2f",
                mCameraBounds.southwest.latitude, mCameraBounds.southwest.longitude,
                mCameraBounds.northeast.latitude, mCameraBounds.northeast.longitude));
    }
}
