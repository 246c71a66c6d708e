package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK (not served): an icon drawn from a drawable resource.
 */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
