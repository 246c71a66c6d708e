/*
 * Shows the notices as map markers once the asynchronous map is ready. setNotices and addNotices
 * only update mNotices until onMapReady supplies the map. After that, showMarkers rebuilds
 * everything on each change: it clears the map and the marker lookup, adds one marker per notice
 * with its category icon, adds the home pin from the stored user, and centres the camera on
 * LocationUtil's cached point. A tap on an info window looks the marker up and opens that notice's
 * details.
 */
package com.calrario.council.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrario.council.R;
import com.calrario.council.model.Notice;
import com.calrario.council.model.User;
import com.calrario.council.ui.activities.NoticesDescriptionActivity;
import com.calrario.council.utils.LocationUtil;
import com.calrario.council.utils.Utilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map tab: a pin per notice in its category's colour and the home pin, around the point the
 * notices were loaded for. A tap on a pin's info window opens that notice.
 */
public class NoticesMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    /**
     * Map zoom is logarithmic: each whole step doubles the scale.
     */
    private static final float ZOOM = 13;

    private final List<Notice> mNotices = new ArrayList<>();
    /**
     * Rebuilt together with the markers, so a marker from an earlier redraw is never looked up.
     */
    private final Map<Marker, Notice> mMarkerNotices = new HashMap<>();
    private GoogleMap mGoogleMap;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map arrives later through onMapReady; until then mGoogleMap is null and showMarkers
        // returns without drawing.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Notice notice = mMarkerNotices.get(marker);
                // The home pin has no entry in the lookup, so tapping its info window opens
                // nothing.
                if (notice != null) {
                    Intent intent = new Intent(getActivity(), NoticesDescriptionActivity.class);
                    intent.putExtra("Notice", notice);
                    startActivity(intent);
                }
            }
        });
        // Draws any notices that arrived before the map was ready.
        showMarkers();
    }

    public void setNotices(List<Notice> notices) {
        mNotices.clear();
        mNotices.addAll(notices);
        showMarkers();
    }

    public void addNotices(List<Notice> notices) {
        mNotices.addAll(notices);
        showMarkers();
    }

    private void showMarkers() {
        if (mGoogleMap == null) {
            return;
        }
        // clear also removes the old home pin, so the full redraw below never leaves duplicates.
        // This is why addNotices redraws every notice, not just the new ones.
        mGoogleMap.clear();
        mMarkerNotices.clear();
        for (Notice notice : mNotices) {
            // Every notice must carry a location with numeric lat and lon text, because
            // Double.parseDouble throws otherwise.
            MarkerOptions markerOptions = new MarkerOptions().title(notice.title).position(new LatLng(
                    Double.parseDouble(notice.location.lat), Double.parseDouble(notice.location.lon)));
            NoticesDescriptionActivity.setCategoryIcon(markerOptions, notice.category);
            mMarkerNotices.put(mGoogleMap.addMarker(markerOptions), notice);
        }
        // The home pin comes from the shared user in Utilities, so a changed home shows on the
        // next redraw.
        User user = Utilities.getInstance().getUser();
        mGoogleMap.addMarker(new MarkerOptions().title("Home")
                .position(new LatLng(Double.parseDouble(user.location.lat), Double.parseDouble(user.location.lon)))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_pin)));
        // The camera centres on the point the notices were loaded around, which may differ from
        // home. It moves again on every redraw, including after paging.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(LocationUtil.mCachedLatitude, LocationUtil.mCachedLongitude), ZOOM));
    }
}
