package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Maps SDK (not served): Web Mercator at the camera's zoom, in pixels of 256 a
 * tile, with the camera's target at the centre of a view of the given size.
 */
public final class Projection {
    private static final double TILE_SIZE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double worldSize = TILE_SIZE * Math.pow(2, mCamera.zoom);
        double x = (worldX(latLng) - worldX(mCamera.target)) * worldSize + mWidth / 2.0;
        double y = (worldY(latLng) - worldY(mCamera.target)) * worldSize + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = TILE_SIZE * Math.pow(2, mCamera.zoom);
        double x = worldX(mCamera.target) + (point.x - mWidth / 2.0) / worldSize;
        double y = worldY(mCamera.target) + (point.y - mHeight / 2.0) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    /** Position across the world from 0 (180° W) to 1 (180° E). */
    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    /** Position down the world from 0 (north edge) to 1 (south edge). */
    private static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
