/*
 * Checks the filter screen that main opens for a result. It covers the category rows, the sort
 * choice and the radius, what applying stores, and how main reloads from the stored values. It
 * also checks that reset changes only what is shown. The test hands the activity result back to
 * main itself, so the reload happens only after that call.
 */
package com.calrario.council.ui.activities;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.council.AppTest;
import com.calrario.council.R;
import com.calrario.council.model.Notice;
import com.calrario.council.utils.Utilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static com.calrario.council.ui.activities.WelcomeActivityTest.noticesList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterActivityTest extends AppTest {

    /**
     * Reads the title text of the category row at the given child index.
     */
    private static String title(LinearLayout categories, int row) {
        return ((TextView) categories.getChildAt(row).findViewById(R.id.category_title_text_view)).getText().toString();
    }

    @Test
    public void applyStoresTheFiltersAndMainReloads() throws Exception {
        signUp("RS1 1AA");
        final MainActivity main = launch(MainActivity.class);
        final ListView list = noticesList(main);
        // 20 is the size of the first page, as in the other main-screen tests.
        waitUntil(() -> list.getAdapter().getCount() == 20);
        main.findViewById(R.id.filter_button).performClick();
        // The filter button starts the screen for a result. The test launches it with the same
        // intent and later returns the result to main through that intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterActivity filter = launch(FilterActivity.class, request.intent);
        final LinearLayout categories = (LinearLayout) filter.findViewById(R.id.categories_layout);
        // The category rows arrive asynchronously, so the test waits for all 11 children before
        // reading titles or ticks.
        waitUntil(() -> categories.getChildCount() == 11);
        assertTrue(filter.findViewById(R.id.category_toggle_text_view).isShown());
        // Rows 0, 2, 4, 6, 8 and 10 are tapped, six in all, except the one titled Traffic. Each
        // tap turns that category off, so General ends off and Traffic stays on.
        for (int row = 0; row < 11; row += 2) {
            if (!title(categories, row).equals("Traffic")) {
                categories.getChildAt(row).performClick();
            }
        }
        // Choosing recency turns sort by distance off, as checked below.
        filter.findViewById(R.id.recency_text_view).performClick();
        filter.findViewById(R.id.apply_filters_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertFalse(Utilities.getInstance().isFilterEnabled("General"));
        assertTrue(Utilities.getInstance().isFilterEnabled("Traffic"));
        assertFalse(Utilities.getInstance().isSortByDistance());
        // The radius was not touched, so it keeps 2.0, the same value reset shows.
        assertEquals(2.0f, Utilities.getInstance().getRadius(), 1e-6);
        // Delivering RESULT_OK makes main reload with the stored filters. With fewer categories
        // and recency order the list drops from 20 rows to 4, with n23 first.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("n23", ((Notice) list.getAdapter().getItem(0)).id);
    }

    @Test
    public void resetShowsTheDefaultsWithoutStoringThem() throws Exception {
        signUp("RS1 1AA");
        // Stores non-default values before opening, so the screen must show them, and reset must
        // change them only on screen.
        Utilities.getInstance().setSortByDistance(false);
        Utilities.getInstance().setHomeLocation(false);
        Utilities.getInstance().setRadius(4.5f);
        Utilities.getInstance().setFilter("Safety", false);
        FilterActivity filter = launch(FilterActivity.class);
        final LinearLayout categories = (LinearLayout) filter.findViewById(R.id.categories_layout);
        waitUntil(() -> categories.getChildCount() == 11);
        // The stored radius of 4.5 is shown with an "mi" suffix.
        assertEquals("4.5mi", ((TextView) filter.findViewById(R.id.progress_text_view)).getText().toString());
        assertFalse(categories.getChildAt(10).findViewById(R.id.category_tick_image_view).isShown());

        // Reset selects distance sort and home location, puts the radius text back to 2.0mi and
        // ticks the last category row again.
        shadowOf(filter).clickMenuItem(R.id.action_reset);
        assertTrue(filter.findViewById(R.id.distance_text_view).isSelected());
        assertFalse(filter.findViewById(R.id.recency_text_view).isSelected());
        assertTrue(filter.findViewById(R.id.home_location_tick_image_view).isShown());
        assertFalse(filter.findViewById(R.id.current_location_tick_image_view).isShown());
        assertEquals("2.0mi", ((TextView) filter.findViewById(R.id.progress_text_view)).getText().toString());
        assertTrue(categories.getChildAt(10).findViewById(R.id.category_tick_image_view).isShown());
        // The stored filter and radius keep their earlier values, so reset writes nothing to
        // storage.
        assertFalse(Utilities.getInstance().isFilterEnabled("Safety"));
        assertEquals(4.5f, Utilities.getInstance().getRadius(), 1e-6);
    }
}
