package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK (not served): a marker that the stand-in GoogleMap added and draws.
 */
public final class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mShowInfoWindow;

    /** Made by the stand-in GoogleMap.addMarker, which shows the info window when asked. */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        mOptions = options;
        mShowInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public void showInfoWindow() {
        mShowInfoWindow.run();
    }
}
