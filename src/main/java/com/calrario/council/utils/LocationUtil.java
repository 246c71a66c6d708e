/*
 * Holds, in two static fields, the point the notices were loaded around, and fetches one current
 * fix on request. requestCurrentLocation picks GPS, falls back to the network provider, and opens
 * the location settings when neither is on. Otherwise it answers through the listener: at once
 * with a last known fix, later with the next fix, or with onFail after a ten-second timeout or a
 * SecurityException. All callbacks run on the main looper.
 */
package com.calrario.council.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * The point notices were last loaded around, and a one-off request for the current fix.
 */
public class LocationUtil {

    /**
     * MainActivity.onActivityResult answers the location-settings screen under this code.
     */
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 10005;
    /**
     * After this many milliseconds the pending single update is cancelled.
     */
    private static final long FIX_TIMEOUT_MS = 10000;

    /**
     * Static and unguarded. Both read 0.0 until they are assigned, and the list and map read them
     * directly.
     */
    public static double mCachedLatitude;
    public static double mCachedLongitude;

    public interface LocationRequestListener {
        void onSuccess(Location location);

        void onFail();
    }

    /**
     * With location switched off, opens the location settings for a result. Otherwise hands the
     * last known fix, or the next one within ten seconds, to onSuccess; with none, calls onFail.
     */
    public static void requestCurrentLocation(Activity activity, final LocationRequestListener listener) {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred; the network provider is used only when GPS is off.
        final String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            // Neither callback fires in this case, so the caller resumes from its activity result.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST_CODE);
            return;
        }
        try {
            // A cached fix is accepted whatever its age.
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                listener.onSuccess(lastKnown);
                return;
            }
            // The timeout runs on a main-looper handler, so the timeout and the fix callback both
            // run on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Cancels the pending timeout so that onFail cannot follow a success.
                    handler.removeCallbacksAndMessages(null);
                    listener.onSuccess(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Requests one update only; the listener gets at most one fix.
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops waiting, so a late fix cannot call onSuccess after onFail.
                    locationManager.removeUpdates(locationListener);
                    listener.onFail();
                }
            }, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            // Thrown when the app lacks location permission; it is reported as a plain failure.
            listener.onFail();
        }
    }
}
