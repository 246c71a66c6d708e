package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK (not served): the stand-in map draws no controls, so there is nothing
 * to switch.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
