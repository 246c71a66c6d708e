/*
 * Covers the main screen, which holds a notice list as its first fragment and a map as its second,
 * and which needs a stored session. It checks the redirect when signed out and the paging of
 * notices into both the list and the map. It also checks opening details from a list row, a map
 * marker and a notification extra, and choosing between the current location fix and the home
 * location. The helpers read the map's child views so markers can be counted and identified by
 * their drawable.
 */
package com.calrario.council.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.council.AppTest;
import com.calrario.council.R;
import com.calrario.council.model.Notice;
import com.calrario.council.utils.LocationUtil;
import com.calrario.council.utils.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.calrario.council.ui.activities.WelcomeActivityTest.noticesList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Depends on the map being the second fragment added to the activity.
     */
    static ViewGroup mapView(MainActivity main) {
        return (ViewGroup) main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** The drawable of each marker icon on a stand-in map view. */
    static List<Integer> pins(ViewGroup map) {
        // Only image children count as markers, and each one contributes its drawable resource id.
        // Other children are skipped.
        List<Integer> pins = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                pins.add(shadowOf(((ImageView) map.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        return pins;
    }

    /**
     * Signs up, opens main and returns once the first page has reached the list adapter.
     */
    private MainActivity launchMain() throws Exception {
        signUp("RS1 1AA");
        final MainActivity main = launch(MainActivity.class);
        waitUntil(() -> noticesList(main).getAdapter().getCount() > 0);
        return main;
    }

    @Test
    public void withoutTokenOpensWelcomeAndCloses() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstPageInBothTabsThenNextPageAtTheEndOfTheList() throws Exception {
        final MainActivity main = launchMain();
        final ListView list = noticesList(main);
        assertEquals(20, list.getAdapter().getCount());
        List<Integer> pins = pins(mapView(main));
        // 21 markers: the 20 notices of the first page plus the home pin.
        assertEquals(21, pins.size());
        assertTrue(pins.contains(R.drawable.home_pin));
        assertTrue(pins.contains(R.drawable.traffic_pin));

        // Selecting the last row, index 19, loads the next page. That page adds 2 notices, giving
        // 22 rows and 23 markers with the home pin.
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals(23, pins(mapView(main)).size());
    }

    @Test
    public void tappedNoticeOpensItsDetailsWithItsPinAndTheHomePin() throws Exception {
        MainActivity main = launchMain();
        ListView list = noticesList(main);
        Notice first = (Notice) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        final NoticesDescriptionActivity details = (NoticesDescriptionActivity) launchNext(main);
        final ViewGroup map = (ViewGroup) details.getSupportFragmentManager().findFragmentById(R.id.location_map).getView();
        // The details map fills asynchronously and ends with two markers, with the home pin
        // second.
        waitUntil(() -> pins(map).size() == 2);
        assertEquals(R.drawable.home_pin, (int) pins(map).get(1));
        assertEquals(first.title, details.getSupportActionBar().getTitle());
        // The distance text uses the same helper and the cached coordinates main used, followed by
        // "mi".
        assertEquals(first.getDistance(LocationUtil.mCachedLatitude, LocationUtil.mCachedLongitude) + "mi",
                ((TextView) details.findViewById(R.id.distance_text_view)).getText().toString());

        details.findViewById(R.id.reference_layout).performClick();
        // Tapping the reference row shows its value in a dialog, which reads N/A for this notice.
        assertEquals("N/A", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        details.findViewById(R.id.notice_description_website_text_view).performClick();
        // The website row starts an activity whose data string is the notice's website.
        assertEquals(first.website, shadowOf(details).getNextStartedActivity().getDataString());

        View info = details.findViewById(R.id.main_info_layout);
        // Records the info panel's top margin before the map action, so the change can be
        // compared.
        int raised = ((FrameLayout.LayoutParams) info.getLayoutParams()).topMargin;
        shadowOf(details).clickMenuItem(R.id.action_map);
        // The margin changes over time, so 300 ms of main-looper time runs before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The expected margin is the map layout's height minus the panel's height, which puts the
        // panel at the bottom of the map and shows more of the map than before.
        int collapsed = details.findViewById(R.id.location_map_layout).getHeight() - info.getHeight();
        assertEquals(collapsed, ((FrameLayout.LayoutParams) info.getLayoutParams()).topMargin);
        assertTrue(collapsed > raised);
    }

    @Test
    public void mapInfoWindowOpensThatNotice() throws Exception {
        MainActivity main = launchMain();
        ViewGroup map = mapView(main);
        // Tapping the first marker and then the last child of the map view opens the details of
        // the first listed notice, as the assertions below check.
        map.getChildAt(0).performClick();
        map.getChildAt(map.getChildCount() - 1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticesDescriptionActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((Notice) noticesList(main).getAdapter().getItem(0)).id, ((Notice) details.getSerializableExtra("Notice")).id);
    }

    @Test
    public void notificationExtraOpensThatNotice() throws Exception {
        signUp("RS1 1AA");
        final MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notizID", "n7"));
        // The wait needs a started intent that carries the Notice extra, not just any started
        // activity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().hasExtra("Notice"));
        assertEquals("n7", ((Notice) shadowOf(main).getNextStartedActivity().getSerializableExtra("Notice")).id);
    }

    @Test
    public void currentFixIsUsedWhenGrantedAndStartsGeowave() throws Exception {
        // Granting fine location before launch lets main use the last known GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signUp("RS1 1AA");
        // Turns home location off, so main should take the current fix.
        Utilities.getInstance().setHomeLocation(false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.1801);
        fix.setLongitude(0.1218);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final MainActivity main = launch(MainActivity.class);
        waitUntil(() -> noticesList(main).getAdapter().getCount() > 0);
        // The cached latitude now equals the fix, and entries under the Geowave log tag show
        // Geowave was started.
        assertEquals(52.1801, LocationUtil.mCachedLatitude, 1e-9);
        assertFalse(ShadowLog.getLogsForTag("Geowave").isEmpty());
    }

    @Test
    public void refusedLocationFallsBackToHome() throws Exception {
        signUp("RS1 1AA");
        Utilities.getInstance().setHomeLocation(false);
        final MainActivity main = launch(MainActivity.class);
        // Answers request code 1 as denied. Main then switches back to the home location, says so
        // in a toast, stores home location as enabled and logs nothing under Geowave.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> noticesList(main).getAdapter().getCount() > 0);
        assertEquals("Can't get current location. Using home location.", ShadowToast.getTextOfLatestToast());
        assertTrue(Utilities.getInstance().isHomeLocationEnabled());
        assertTrue(ShadowLog.getLogsForTag("Geowave").isEmpty());
    }
}
