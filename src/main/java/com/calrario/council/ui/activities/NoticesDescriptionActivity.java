/*
 * Shows one notice from the launching intent: a map centred on its location with two stacked
 * panels over it, an info strip and a scrollable description. onCreate fills the panels and
 * registers a one-shot layout listener that measures the views and computes two top-margin
 * positions per panel, a lowered "start" position near the map's bottom and a raised "end"
 * position. Dragging moves both panels between those positions, releasing snaps them there through
 * MarginAnimation, and the toolbar map action toggles the same state. Map readiness and layout can
 * finish in either order, so mIsMapReady and mIsLayouted let whichever finishes second place the
 * camera.
 */
package com.calrario.council.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calrario.council.R;
import com.calrario.council.model.Notice;
import com.calrario.council.utils.GoogleAnalytics;
import com.calrario.council.utils.LocationUtil;
import com.calrario.council.utils.PermissionUtils;
import com.calrario.council.utils.Utilities;

public class NoticesDescriptionActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Null until onMapReady runs, which is why animateCamera checks it before use.
     */
    private GoogleMap mGoogleMap;
    /**
     * Read from the "Notice" intent extra at the start of onCreate; every later method reads it
     * without a null check.
     */
    private Notice mNotice;
    /**
     * Pixel heights measured once by the layout listener; the description height may be reduced
     * there to fit half the container.
     */
    private int mNoticeInfoHeight;
    private int mNoticeDescriptionHeight;
    /**
     * Top margins in pixels. Start values are the lowered (closed) positions and End values are
     * the raised (open) positions. For the info strip, the open top margin is End minus its
     * height, while the closed top margin is Start itself.
     */
    private int mNoticeInfoStartMargin;
    private int mNoticeInfoEndMargin;
    private int mNoticeDescriptionStartMargin;
    private int mNoticeDescriptionEndMargin;

    private View mNoticeInfoLayout;
    private View mNoticeDescriptionLayout;
    private LatLng mMarkerLatLng;
    private int mNoticeDescriptionCurrentMargin;
    /**
     * Set by onMapReady and the layout listener respectively, so the camera centring runs in
     * whichever callback comes last.
     */
    private boolean mIsMapReady;
    private boolean mIsLayouted;
    /**
     * True when the panels sit at their lowered start margins. It decides whether the description
     * area intercepts drags, which menu icon is shown and how far animateCamera offsets the
     * marker.
     */
    private boolean isClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notices_description);

        mNotice = (Notice) getIntent().getSerializableExtra("Notice");
        // The location comes as strings; a non-numeric value makes parseDouble throw and the
        // activity fails to start.
        mMarkerLatLng = new LatLng(Double.parseDouble(mNotice.location.lat),
                Double.parseDouble(mNotice.location.lon));

        actionBarSetup();

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMapAsync(this);

        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the measurement runs only once; a later layout pass would
                // otherwise recompute and reset margins that a drag has changed.
                findViewById(R.id.container).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int containerHeight = findViewById(R.id.container).getHeight();
                int mapHeight = findViewById(R.id.location_map_layout).getHeight();
                mNoticeInfoHeight = mNoticeInfoLayout.getHeight();
                mNoticeDescriptionHeight = mNoticeDescriptionLayout.getHeight();
                // A 5dp gap converted to pixels, e.g. 10 px at density 2.0.
                int margin = (int) (5 * getResources().getDisplayMetrics().density);

                // The two panels together may cover at most half the container. Example: container
                // 1600, info 100, description 900, gap 10 gives 1010 > 800, so the description
                // shrinks to 800 - 100 - 10 = 690.
                if (mNoticeDescriptionHeight + mNoticeInfoHeight + margin > containerHeight / 2) {
                    mNoticeDescriptionHeight = containerHeight / 2 - mNoticeInfoHeight - margin;
                    mNoticeDescriptionLayout.getLayoutParams().height = mNoticeDescriptionHeight;
                }

                // Continuing the example with a map 1400 high: info start 1300, info end 800,
                // description start 1350, description end 810. The panels start in the raised
                // (open) state.
                mNoticeInfoStartMargin = mapHeight - mNoticeInfoHeight;
                mNoticeInfoEndMargin = containerHeight - mNoticeDescriptionHeight - mNoticeInfoHeight - margin;
                mNoticeDescriptionStartMargin = mapHeight - mNoticeInfoHeight / 2;
                mNoticeDescriptionEndMargin = containerHeight - mNoticeDescriptionHeight - mNoticeInfoHeight;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNoticeInfoLayout.getLayoutParams();
                params.topMargin = mNoticeInfoEndMargin - mNoticeInfoHeight;
                mNoticeInfoLayout.setLayoutParams(params);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mNoticeDescriptionLayout.getLayoutParams();
                params2.topMargin = mNoticeDescriptionEndMargin;
                mNoticeDescriptionLayout.setLayoutParams(params2);
                mIsLayouted = true;
                // Centres on the marker at zoom 17, then re-centres on a point half the panel
                // stack lower. This moves the marker up on screen into the middle of the map area
                // left uncovered.
                if (mIsMapReady) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkerLatLng, 17));
                    Point point = mGoogleMap.getProjection().toScreenLocation(mMarkerLatLng);
                    point.y += (mNoticeInfoHeight + mNoticeDescriptionHeight + (int) (5 * getResources().getDisplayMetrics().density)) / 2;
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMap.getProjection().fromScreenLocation(point), 17));
                }
            }
        };
        findViewById(R.id.container).getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        View scrollView = findViewById(R.id.notice_description_scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drags on the description only move the panels when they are lowered. Returning
                // isClosed consumes the event in that state and leaves normal scrolling otherwise.
                if (isClosed) {
                    animateInformationLayout(event);
                }
                return isClosed;
            }
        });

        mNoticeDescriptionLayout = findViewById(R.id.notice_description_layout);
        mNoticeDescriptionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isClosed) {
                    animateInformationLayout(event);
                }
                return isClosed;
            }
        });
        mNoticeInfoLayout = findViewById(R.id.main_info_layout);
        TextView referenceText=(TextView) findViewById(R.id.reference_text_view);
        referenceText.setText(TextUtils.isEmpty(mNotice.referenceID)?"N/A":mNotice.referenceID);
        View referenceLayout=findViewById(R.id.reference_layout);
        referenceLayout.setOnTouchListener(new View.OnTouchListener() {
            // Unlike the description, this always forwards the event to the drag logic. When
            // raised it returns false so the view's own handling still fires the click listener;
            // when lowered the event is consumed and no dialog opens.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    animateInformationLayout(event);
                return isClosed;
            }
        });
        referenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK, "Reference "+((isClosed)?"with full map":"with collapsed map"));
                new AlertDialog.Builder(NoticesDescriptionActivity.this)
                        .setTitle("Reference ID:")
                        .setMessage(TextUtils.isEmpty(mNotice.referenceID)?"N/A":mNotice.referenceID)
                        .setCancelable(true)
                        .create()
                        .show();
            }
        });
        mNoticeInfoLayout.setOnTouchListener(new View.OnTouchListener() {
            // Always consumes, making the info strip the drag handle in both states.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                animateInformationLayout(event);
                return true;
            }
        });

        TextView distanceText = (TextView) findViewById(R.id.distance_text_view);
        // Distance is measured from the location cached in LocationUtil and shown with a "mi"
        // suffix.
        distanceText.setText(String.format("%smi",mNotice.getDistance(LocationUtil.mCachedLatitude,LocationUtil.mCachedLongitude)));

        distanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK, "Distance "+((isClosed)?"with full map":"with collapsed map"));
            }
        });
        TextView dateText = (TextView) findViewById(R.id.date_text_view);
        dateText.setText(mNotice.calculateDateFormat(false));
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK, "Date "+((isClosed)?"with full map":"with collapsed map"));

            }
        });
        TextView description = (TextView) findViewById(R.id.notice_description_text_view);
        // An empty or null long description falls back to a fixed message.
        description.setText(TextUtils.isEmpty(mNotice.longDescription)? "\nWe have no further information about this notice\n":mNotice.longDescription);

        TextView website = (TextView) findViewById(R.id.notice_description_website_text_view);
        String websiteUrl = mNotice.website;
        if (!TextUtils.isEmpty(websiteUrl)) {
            if(!(websiteUrl.startsWith("http://") || websiteUrl.startsWith("https://"))) {
                    websiteUrl = "http://"+websiteUrl;
            }
            // Copied into a final local because the anonymous listener below captures it.
            final String finalUrl = websiteUrl;
            website.setVisibility(View.VISIBLE);
            website.setText(Html.fromHtml("<a href=\"" + websiteUrl + "\">More information</a>"));
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK , "Website link");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(finalUrl));
                    startActivity(browserIntent);
                }
            });
        }
    }

    /**
     * Uses raw screen Y against margins computed in container coordinates. Only up and move events
     * do anything; any other action leaves the panels as they are.
     */
    @SuppressWarnings("ResourceType")
    private void animateInformationLayout(MotionEvent event) {
        FrameLayout.LayoutParams noticeInfoLayoutParams = (FrameLayout.LayoutParams) mNoticeInfoLayout.getLayoutParams();
        FrameLayout.LayoutParams notizDescriptionLayoutParams = (FrameLayout.LayoutParams) mNoticeDescriptionLayout.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The release snaps to whichever state is nearer the midpoint of the strip's
                // travel. With start 1300, end 800 and height 100 the threshold is 1150, so a
                // release at 1200 lowers the panels.
                if (event.getRawY() > (mNoticeInfoEndMargin + mNoticeInfoStartMargin) / 2 + mNoticeInfoHeight)
                    setInformationState(true);
                else
                    setInformationState(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Inside the travel range the strip follows the finger, keeping the finger at its
                // bottom edge.
                if (event.getRawY() > mNoticeInfoEndMargin && event.getRawY() < mNoticeInfoStartMargin + mNoticeInfoHeight) {
                    noticeInfoLayoutParams.topMargin = (int) event.getRawY() - mNoticeInfoHeight;
                    mNoticeInfoLayout.setLayoutParams(noticeInfoLayoutParams);
                    // 0 at the raised end and 1 at the lowered end. Example: Y 1100 gives 300/600
                    // = 0.5, so the description margin is 0.5 * (1350 - 810) + 810 = 1080.
                    float noticeDescriptionCoefficient = (event.getRawY()-mNoticeInfoEndMargin) / (mNoticeInfoStartMargin + mNoticeInfoHeight - mNoticeInfoEndMargin);
                    mNoticeDescriptionCurrentMargin = (int) (noticeDescriptionCoefficient * (mNoticeDescriptionStartMargin - mNoticeDescriptionEndMargin) + mNoticeDescriptionEndMargin);
                    notizDescriptionLayoutParams.topMargin = mNoticeDescriptionCurrentMargin;
                    mNoticeDescriptionLayout.setLayoutParams(notizDescriptionLayoutParams);
                } else if (event.getRawY() < mNoticeInfoEndMargin) {
                    noticeInfoLayoutParams.topMargin = mNoticeInfoEndMargin - mNoticeInfoHeight;
                    mNoticeInfoLayout.setLayoutParams(noticeInfoLayoutParams);
                    notizDescriptionLayoutParams.topMargin = mNoticeDescriptionEndMargin;
                    mNoticeDescriptionLayout.setLayoutParams(notizDescriptionLayoutParams);
                } else if ((event.getRawY() - mNoticeInfoHeight) > mNoticeInfoStartMargin) {
                    noticeInfoLayoutParams.topMargin = mNoticeInfoStartMargin;
                    mNoticeInfoLayout.setLayoutParams(noticeInfoLayoutParams);
                    notizDescriptionLayoutParams.topMargin = mNoticeDescriptionStartMargin;
                    mNoticeDescriptionLayout.setLayoutParams(notizDescriptionLayoutParams);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalytics.getInstance().setScreen(GoogleAnalytics.Screens.NOTICE_DETAILS);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK , "Back pressed");
    }

    private void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mNotice.title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The toolbar up arrow closes the activity instead of relying on the parent activity.
            case android.R.id.home:
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK , "Up pressed");
                finish();
                res = true;
                break;
            case R.id.action_map:
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK , "Expand map");
                // Toggles between raised and lowered with the same animation a drag release uses.
                setInformationState(!isClosed);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);

        }
        return res;
    }

    private void setInformationState(boolean close) {
        // Computed before the update so the camera moves only on a real change. A release that
        // snaps back to the current state still animates but leaves the camera alone.
        final boolean stateChanged = isClosed != close;
        isClosed = close;
        // Triggers onPrepareOptionsMenu so the map action icon matches the new state.
        invalidateOptionsMenu();
        // Started on the description view, but its transformation moves both panels.
        Animation animation = new MarginAnimation(close);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (stateChanged){
                    animateCamera();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mNoticeDescriptionLayout.startAnimation(animation);
    }

    private void animateCamera(){
        if (mGoogleMap!=null){
            Point point=mGoogleMap.getProjection().toScreenLocation(mMarkerLatLng);
            // When lowered, only the info strip covers the map, so the marker is lifted by half
            // its height. When raised, the offset matches the one used for the initial placement.
            if (isClosed){
                point.y+=mNoticeInfoHeight/2;
            }else{
                point.y+=(mNoticeInfoHeight+mNoticeDescriptionHeight+(int)(5* getResources().getDisplayMetrics().density))/2;
            }
            // 250 ms matches the MarginAnimation duration.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMap.getProjection().fromScreenLocation(point), 17), 250, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.description_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the first item inflated from description_menu is the map toggle.
        if (isClosed)
            menu.getItem(0).setIcon(R.drawable.ic_close);
        else
            menu.getItem(0).setIcon(R.drawable.btn_map);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The markers are added in onMapLoaded, after the map has finished rendering.
        mGoogleMap.setOnMapLoadedCallback(this);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTICE_DETAILS.name, GoogleAnalytics.Actions.CLICK , "Marker on map");
                // Returning true suppresses the default marker-click camera move; the info window
                // is shown explicitly.
                marker.showInfoWindow();
                return true;
            }
        });
        // The my-location layer is enabled only when fine location permission is already granted.
        if (PermissionUtils.checkAccessFineLocationPermission(this))
            mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
          @Override
          public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, with getInfoContents supplying the
            // inside.
            return null;
          }

          @Override
          public View getInfoContents(Marker marker) {
            View v = getLayoutInflater().inflate(R.layout.custom_marker_window, null);

            TextView title = (TextView) v.findViewById(R.id.title_text_view);
            title.setText(mNotice.title);

            TextView address = (TextView) v.findViewById(R.id.address_text_view);
            // Shows only the first address entry; an empty list would throw here.
            address.setText(mNotice.address.get(0));

            return v;
          }
        });
        mIsMapReady = true;
        // If layout already ran, the panel heights are known, so the marker is placed the same way
        // as in the layout listener.
        if (mIsLayouted) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkerLatLng, 17));
            Point point = mGoogleMap.getProjection().toScreenLocation(mMarkerLatLng);
            point.y += (mNoticeInfoHeight + mNoticeDescriptionHeight + (int)(5* getResources().getDisplayMetrics().density)) / 2;
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMap.getProjection().fromScreenLocation(point), 17));
        }
    }

    @Override
    public void onMapLoaded() {
        MarkerOptions markerOptions = new MarkerOptions().position(mMarkerLatLng);
        setCategoryIcon(markerOptions, mNotice.category);
        mGoogleMap.addMarker(markerOptions);
        // The home marker uses the stored user's location strings, parsed the same way as the
        // notice location.
        double lat = Double.parseDouble(Utilities.getInstance().getUser().location.lat);
        double lon = Double.parseDouble(Utilities.getInstance().getUser().location.lon);
        MarkerOptions myselfMarkerOptions =new MarkerOptions().position(new LatLng(lat, lon)).title("Home");
        myselfMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_pin));
        mGoogleMap.addMarker(myselfMarkerOptions);
        mGoogleMap.setOnCameraChangeListener(null);
    }

    /**
     * Gives the marker its category's pin; the notices map uses the same pins.
     */
    public static void setCategoryIcon(MarkerOptions markerOptions, String category) {
        // A switch on a String throws NullPointerException for a null category; any unlisted value
        // gets the default pin.
        switch (category) {
            case "general":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.general_pin));
                break;
            case "licensing":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.licensing_pin));
                break;
            case "traffic":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.traffic_pin));
                break;
            case "planning":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.planning_pin));
                break;
            case "community":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.community_pin));
                break;
            case "safety":
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.safety_pin));
                break;
            default:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.default_pin));
                break;
        }
    }

    /**
     * Each frame adds a fraction of the remaining distance to the current margin rather than
     * interpolating from a fixed start, so motion eases out and reaches the target exactly when
     * interpolatedTime is 1. Example: margin 700, target 1300, time 0.5 gives 1000.
     */
    private class MarginAnimation extends Animation {

        private boolean close;

        public MarginAnimation(boolean close) {
            this.close = close;
            // 250 ms, the same duration animateCamera uses.
            setDuration(250);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            FrameLayout.LayoutParams noticeInfoLayoutParams = (FrameLayout.LayoutParams) mNoticeInfoLayout.getLayoutParams();
            FrameLayout.LayoutParams notizDescriptionLayoutParams = (FrameLayout.LayoutParams) mNoticeDescriptionLayout.getLayoutParams();
            if (close) {
                noticeInfoLayoutParams.topMargin += (int) ((mNoticeInfoStartMargin - noticeInfoLayoutParams.topMargin) * interpolatedTime);
                mNoticeInfoLayout.requestLayout();
                notizDescriptionLayoutParams.topMargin += (int) ((mNoticeDescriptionStartMargin - notizDescriptionLayoutParams.topMargin) * interpolatedTime);
                mNoticeDescriptionLayout.requestLayout();
            } else {
                // The raised info target subtracts the strip height, matching the position set by
                // the layout listener.
                noticeInfoLayoutParams.topMargin += (int) ((mNoticeInfoEndMargin - mNoticeInfoHeight - noticeInfoLayoutParams.topMargin) * interpolatedTime);
                mNoticeInfoLayout.requestLayout();
                notizDescriptionLayoutParams.topMargin += (int) ((mNoticeDescriptionEndMargin - notizDescriptionLayoutParams.topMargin) * interpolatedTime);
                mNoticeDescriptionLayout.requestLayout();
            }
        }
    }
}
