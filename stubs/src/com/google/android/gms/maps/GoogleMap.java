package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Maps SDK (not served; a map renderer is not rebuilt here). It draws no tiles:
 * it keeps the camera, markers and listeners, shows each marker's icon at its projected place on a
 * plain view, and shows one info window at a time above its marker.
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final FrameLayout mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Map<Marker, ImageView> mMarkers = new LinkedHashMap<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(FrameLayout view) {
        mView = view;
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeViews();
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
        placeViews();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * Moves at once, then reports the move as finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The stand-in draws no location dot, so there is nothing to switch.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * The callback runs once the map's view has been laid out.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        final Runnable loaded = new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        };
        if (ViewCompat.isLaidOut(mView)) {
            mView.post(loaded);
        } else {
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mView.post(loaded);
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final ImageView icon = new ImageView(mView.getContext());
        // A marker without an icon shows a framework star here, whereas the Maps SDK draws its
        // default marker.
        icon.setImageResource(options.getIcon() != null ? options.getIcon().resourceId : android.R.drawable.star_big_on);
        final Marker[] added = new Marker[1];
        final Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(added[0]);
            }
        });
        added[0] = marker;
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, or the listener returns false, this shows the info
                // window but leaves the camera where it is, whereas the Maps SDK also centres the
                // camera on the marker.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        mMarkers.put(marker, icon);
        mView.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeViews();
        return marker;
    }

    public void clear() {
        for (ImageView icon : mMarkers.values()) {
            mView.removeView(icon);
        }
        mMarkers.clear();
        hideInfoWindow();
    }

    /**
     * The adapter's whole window, or its contents in a plain frame, or the marker's title.
     */
    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView title = new TextView(mView.getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            FrameLayout frame = new FrameLayout(mView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(12, 12, 12, 12);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindow = window;
        // The window is added as a live, clickable view here, while the Maps SDK renders an info
        // window as a still image, so views inside it only react in this stub.
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeViews();
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    /**
     * Each icon stands with its bottom centre on its point; the info window stands above its icon.
     */
    private void placeViews() {
        Projection projection = getProjection();
        for (Map.Entry<Marker, ImageView> entry : mMarkers.entrySet()) {
            Point point = projection.toScreenLocation(entry.getKey().getPosition());
            ImageView icon = entry.getValue();
            icon.setTranslationX(point.x - icon.getWidth() / 2f);
            icon.setTranslationY(point.y - icon.getHeight());
            if (entry.getKey() == mInfoWindowMarker) {
                mInfoWindow.setTranslationX(point.x - mInfoWindow.getWidth() / 2f);
                mInfoWindow.setTranslationY(point.y - icon.getHeight() - mInfoWindow.getHeight());
            }
        }
    }
}
