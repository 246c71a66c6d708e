/*
 * Checks LocationUtil.requestCurrentLocation under Robolectric with a shared listener that records
 * each outcome in mResults. It covers three cases: with both providers off, the call opens the
 * location settings screen for a result; with no fix, the call reports a failure after a delay;
 * when a fix is simulated, the call reports that fix. The listener appends a Location on success
 * and the string "fail" on failure, so the list keeps both the count and the order of callbacks.
 * locationManager grants fine-location permission before handing back the shadow, so every test
 * that uses it runs with that permission.
 */
package com.calrario.council.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.calrario.council.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationUtilTest extends AppTest {
    /**
     * Holds callbacks in arrival order. JUnit makes a new instance for each test method, so every
     * test starts with an empty list.
     */
    private final List<Object> mResults = new ArrayList<>();
    private final LocationUtil.LocationRequestListener mListener = new LocationUtil.LocationRequestListener() {
        @Override
        public void onSuccess(Location location) {
            mResults.add(location);
        }

        @Override
        public void onFail() {
            mResults.add("fail");
        }
    };

    private ShadowLocationManager locationManager() {
        // The grant comes before the shadow is returned, so any test that touches the location
        // manager also has fine-location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void locationSwitchedOffOpensTheSettingsUnderCode10005() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationUtil.requestCurrentLocation(activity, mListener);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // With settings opened, no result is delivered yet, so the listener must not have been
        // called.
        assertEquals(10005, request.requestCode);
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void noFixFailsAndANewFixSucceeds() {
        ShadowLocationManager locationManager = locationManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationUtil.requestCurrentLocation(activity, mListener);
        // Nine seconds give no callback and two more give the failure, which places the timeout
        // after 9 s and no later than 11 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(mResults.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("fail", mResults.get(0));

        LocationUtil.requestCurrentLocation(activity, mListener);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2);
        // The fix is simulated before the looper runs, so the second request succeeds within the
        // same 11-second window in which the first one failed.
        locationManager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(2, mResults.size());
        // The first result is "fail" and the second is the location. A delta of 0 demands exactly
        // the simulated latitude of 52.2.
        assertEquals(52.2, ((Location) mResults.get(1)).getLatitude(), 0);
    }
}
