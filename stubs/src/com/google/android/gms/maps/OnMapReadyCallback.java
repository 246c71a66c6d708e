package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK (not served; a map renderer is not rebuilt here).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
