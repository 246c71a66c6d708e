/*
 * Hosts the main notice browser: a toolbar, a tab strip and a two-page pager that holds a list
 * fragment and a map fragment, both fed the same notice results. Loading starts in onCreate and
 * again when the profile, filter and location-settings screens return. loadNotices picks a centre
 * point: the cached coordinates when paging, the stored home location, or a fresh device fix after
 * a permission check. executeGetNoticesForLocation then sends the paged, filtered query and pushes
 * the reply into both fragments. mNotices and the static cached coordinates in LocationUtil are
 * the shared state that lets a later page continue from the first.
 */
package com.calrario.council.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.Notice;
import com.calrario.council.ui.fragments.NoticesListFragment;
import com.calrario.council.ui.fragments.NoticesMapFragment;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.LocationUtil;
import com.calrario.council.utils.PermissionUtils;
import com.calrario.council.utils.Utilities;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrario.geowavelibrary.Geowave;

public class MainActivity extends BaseActivity {

    /**
     * Page size sent with every notices query; the offset for the next page is counted in whole
     * notices already held, not in pages.
     */
    public static final int NOTICES_PER_PAGE = 20;

    /**
     * Request codes that onActivityResult uses to tell which launched screen returned; they must
     * stay distinct from each other and from LocationUtil.LOCATION_SETTINGS_REQUEST_CODE.
     */
    private static final int PROFILE_ACTIVITY_REQUEST_CODE = 11000;
    private static final int FILTER_ACTIVITY_REQUEST_CODE = 11001;
    /**
     * Matched in onRequestPermissionsResult to resume loading after the fine-location prompt.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * These fields must point at the fragment instances the pager actually shows, because every
     * load result is delivered through them.
     */
    private NoticesListFragment mNoticesListFragment;
    private NoticesMapFragment mNoticesMapFragment;

    /**
     * Notices held so far for the current query; its size is the offset for the next page, and a
     * fresh load replaces it.
     */
    private List<Notice> mNotices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty or absent token sends the user to the welcome screen, and this screen closes.
        if (TextUtils.isEmpty(Utilities.getInstance().getUser().token)) {
            // Because this check runs before setContentView, no layout is inflated, and the return
            // keeps the rest of setup from running on a finishing activity.
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        actionBarSetup();

        findViewById(R.id.filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, FilterActivity.class), FILTER_ACTIVITY_REQUEST_CODE);
            }
        });

        // The Geowave SDK is set up only when fine-location permission is already held at
        // creation; a grant given later through onRequestPermissionsResult does not reach this
        // branch during the same creation.
        if (PermissionUtils.checkAccessFineLocationPermission(MainActivity.this)) {
            Geowave.getInstance().onCreate(getString(R.string.ripple_sdk_app_id), "YOUR_SENDER_ID", this, getApplicationContext(), getApplication());
            Geowave.getInstance().enableAdvert(true, R.drawable.notiz_logo, "Done", R.color.material_blue_grey_800, 16);
        }

        // The first load always starts a fresh first page, never a continuation.
        loadNotices(false);

        // Any exception here, including a launch intent with no extras bundle, is swallowed so the
        // screen still opens normally.
        try {
            String noticeID = (String) getIntent().getExtras().get("notizID");
            if (noticeID != null) {
                openDetailsById(noticeID);

                // Reports the open from a background thread, independent of whether the details
                // screen opened.
                hitOpenPushAPI(noticeID);
            }
        } catch (Exception error) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the profile or filter screens with RESULT_OK reloads from the first page,
        // since the home location, radius, sort or categories may have changed; other results
        // leave the list as it was.
        if (requestCode == PROFILE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadNotices(false);
            }
        } else if (requestCode == FILTER_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadNotices(false);
            }
        } else if (requestCode == LocationUtil.LOCATION_SETTINGS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadNotices(false);
            } else {
                Toast.makeText(MainActivity.this, "Can't get current location. Using home location.", Toast.LENGTH_SHORT).show();
                Utilities.getInstance().setHomeLocation(true);
                loadNotices(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivityForResult(new Intent(this, ProfileActivity.class), PROFILE_ACTIVITY_REQUEST_CODE);
                break;

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
        // The profile and settings entries still pass through to the superclass, so the return
        // value always comes from it.
        return super.onOptionsItemSelected(item);
    }

    private void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        Adapter adapter = new Adapter(getSupportFragmentManager());

        // After recreation the fragment manager already holds the restored pager fragments, and
        // FragmentPagerAdapter reattaches those by tag instead of calling getItem. New instances
        // would therefore never be shown while still receiving results, so the restored ones are
        // reused here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments == null || fragments.isEmpty()) {
            mNoticesListFragment = new NoticesListFragment();
            mNoticesMapFragment = new NoticesMapFragment();
        } else {
            // The casts assume the restored order is list first and map second, matching the order
            // they are added to the adapter below.
            mNoticesListFragment = (NoticesListFragment) fragments.get(0);
            mNoticesMapFragment = (NoticesMapFragment) fragments.get(1);
        }

        adapter.addFragment(mNoticesListFragment, "List");
        adapter.addFragment(mNoticesMapFragment, "Map");
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // All three values are zero only when page 0 sits fully at rest, so the list
                // refreshes once a swipe settles back onto it, not while the pager is moving.
                if (position == 0 && positionOffset == 0 && positionOffsetPixels == 0) {
                    mNoticesListFragment.update();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * isLoadingNextPage=true reuses the cached coordinates so the next page is centred on the same
     * point as the first. Otherwise the home location is used if enabled, or the device location
     * once permission is held. When permission is missing, the request's result arrives in
     * onRequestPermissionsResult, which continues the load.
     */
    public void loadNotices(boolean isLoadingNextPage) {
        if (isLoadingNextPage) {
            executeGetNoticesForLocation(true, LocationUtil.mCachedLatitude, LocationUtil.mCachedLongitude);
        } else if (Utilities.getInstance().isHomeLocationEnabled()) {
            // The stored home latitude and longitude are strings and must parse as decimals;
            // Double.parseDouble throws on anything else, including null.
            double homeLatitude = Double.parseDouble(Utilities.getInstance().getUser().location.lat);
            double homeLongitude = Double.parseDouble(Utilities.getInstance().getUser().location.lon);

            // Caching the start point here is what lets a later page request reuse it.
            LocationUtil.mCachedLatitude = homeLatitude;
            LocationUtil.mCachedLongitude = homeLongitude;

            executeGetNoticesForLocation(false, homeLatitude, homeLongitude);
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                LocationUtil.requestCurrentLocation(MainActivity.this, new LocationUtil.LocationRequestListener() {
                    @Override
                    public void onSuccess(Location location) {
                        double locationLatitude = location.getLatitude();
                        double locationLongitude = location.getLongitude();

                        LocationUtil.mCachedLatitude = locationLatitude;
                        LocationUtil.mCachedLongitude = locationLongitude;

                        executeGetNoticesForLocation(false, locationLatitude, locationLongitude);
                    }

                    @Override
                    public void onFail() {
                        // If no fix can be obtained, the preference switches to the home location
                        // permanently, like a declined settings prompt, and this load falls back
                        // to the home coordinates.
                        Toast.makeText(MainActivity.this, "Can't get current location. Using home location.", Toast.LENGTH_SHORT).show();
                        Utilities.getInstance().setHomeLocation(true);
                        executeGetNoticesForLocation(
                                false,
                                Double.parseDouble(Utilities.getInstance().getUser().location.lat),
                                Double.parseDouble(Utilities.getInstance().getUser().location.lon)
                        );
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // An empty grantResults array means the prompt was interrupted, and it is treated
                // the same as a denial.
                if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    LocationUtil.requestCurrentLocation(MainActivity.this, new LocationUtil.LocationRequestListener() {
                        @Override
                        public void onSuccess(Location location) {
                            double locationLatitude = location.getLatitude();
                            double locationLongitude = location.getLongitude();

                            LocationUtil.mCachedLatitude = locationLatitude;
                            LocationUtil.mCachedLongitude = locationLongitude;

                            executeGetNoticesForLocation(false, locationLatitude, locationLongitude);
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(MainActivity.this, "Can't get current location. Using home location.", Toast.LENGTH_SHORT).show();
                            Utilities.getInstance().setHomeLocation(true);
                            executeGetNoticesForLocation(
                                    false,
                                    Double.parseDouble(Utilities.getInstance().getUser().location.lat),
                                    Double.parseDouble(Utilities.getInstance().getUser().location.lon)
                            );
                        }
                    });
                } else {
                    // Denied permission takes the same fallback as a failed fix: a toast, the
                    // home-location preference turned on, then a first-page load from home
                    // coordinates.
                    Toast.makeText(MainActivity.this, "Can't get current location. Using home location.", Toast.LENGTH_SHORT).show();
                    Utilities.getInstance().setHomeLocation(true);
                    executeGetNoticesForLocation(
                            false,
                            Double.parseDouble(Utilities.getInstance().getUser().location.lat),
                            Double.parseDouble(Utilities.getInstance().getUser().location.lon)
                    );
                }
            }
        }
    }

    private void executeGetNoticesForLocation(final boolean isLoadingNextPage, double latitude, double longitude) {
        // Only category keys whose filter is switched on are sent; with none enabled, the list is
        // sent empty.
        List<String> categories = new ArrayList<>();
        for (String key : Utilities.getInstance().getCategoriesKeys()) {
            if (Utilities.getInstance().isFilterEnabled(key)) {
                categories.add(key);
            }
        }

        // Example: with 40 notices held, a next-page call asks for 20 starting at offset 40, while
        // a fresh load always starts at 0. A 5-mile radius becomes 8046 metres after truncating
        // 8046.7. Sorting by distance pairs "distance" with "asc"; otherwise "startDate" is sent
        // with "desc", newest first.
        ApiUtils.getInstance().getNotices(
                getString(R.string.councilID),
                NOTICES_PER_PAGE,
                isLoadingNextPage ? mNotices.size() : 0,
                latitude,
                longitude,
                // radius in miles converted to metres
                (int) (Utilities.getInstance().getRadius() * 1609.34),
                Utilities.getInstance().isSortByDistance() ? "distance" : "startDate",
                categories,
                Utilities.getInstance().isSortByDistance() ? "asc" : "desc"
        ).enqueue(new Callback<List<Notice>>() {
            @Override
            public void onResponse(Response<List<Notice>> response, Retrofit retrofit) {
                int statusCode = response.code();

                // Only 200 counts as success; any other code, including other 2xx codes, takes the
                // error path.
                if (statusCode == 200) {
                    // A null body stands for no notices.
                    List<Notice> notices = response.body() != null ? response.body() : new ArrayList<Notice>();
                    // A next page is appended both here and in each fragment, so the offset of the
                    // following request grows by the number of notices received.
                    if (isLoadingNextPage) {
                        mNotices.addAll(notices);

                        mNoticesListFragment.addNotices(notices);
                        mNoticesMapFragment.addNotices(notices);
                    } else {
                        // A fresh load replaces the held list by reference and hands that same
                        // list to both fragments.
                        mNotices = notices;

                        if (mNotices.isEmpty()) {
                            Toast.makeText(MainActivity.this, "There are no live public notices in your local area at this time. You could try adjusting the filters but we'll notify you when your local authority sends out notices locally to you.", Toast.LENGTH_SHORT).show();
                        }

                        mNoticesListFragment.setNotices(mNotices);
                        mNoticesMapFragment.setNotices(mNotices);
                    }
                } else {
                    // A failed next page leaves the notices already shown; only a failed fresh
                    // load clears both fragments.
                    if (!isLoadingNextPage) {
                        mNotices.clear();

                        mNoticesListFragment.setNotices(mNotices);
                        mNoticesMapFragment.setNotices(mNotices);
                    }

                    // Example: 400 shows the not-found message, 404 and 500 both show the server
                    // message, and any code below 400 other than 200 shows the connection message.
                    if (statusCode == 400) {
                        Toast.makeText(getApplicationContext(), "Sorry, it was not possible to find notices", Toast.LENGTH_SHORT).show();
                    } else if (statusCode >= 401) {
                        Toast.makeText(getApplicationContext(), "Server is not available at the moment, please try again later", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure, with no HTTP response at all, follows the same rule: clear
                // only on a fresh load, then show the connection message.
                if (!isLoadingNextPage) {
                    mNotices.clear();

                    mNoticesListFragment.setNotices(mNotices);
                    mNoticesMapFragment.setNotices(mNotices);
                }
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void hitOpenPushAPI(final String noticeID) {
        // The request runs on its own thread because Android forbids network calls on the main
        // thread. It reports nothing back, and any failure is swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the notice ID is URL-encoded; the app ID and handset ID are inserted as
                    // they stand.
                    String urlString = "http://tracking.example/api/notizopentracking.aspx?appID="
                            + MainActivity.this.getString(R.string.ripple_sdk_app_id)
                            + "&handsetID="
                            + Utilities.getInstance().getHandsetID()
                            + "&notizID="
                            + URLEncoder.encode(noticeID, "UTF-8");
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // The request is sent and answered only when the response is read.
                    urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Keeps fragments and titles in two parallel lists that share an index, so addFragment must be
     * called once per page before the adapter is set on the pager.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for a position whose fragment is not already in the fragment manager;
            // positions run from 0 to getCount()-1.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}
