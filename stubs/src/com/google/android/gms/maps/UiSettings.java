package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK (not served): the stand-in map draws no controls, so this only keeps
 * the setting.
 */
public final class UiSettings {
    private boolean mMyLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
