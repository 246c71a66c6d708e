/*
 * Checks the notification settings screen. Its category rows load asynchronously, a tap flips a
 * row's tick, and back saves the settings to the server and finishes. Back pressed before the rows
 * have loaded sends nothing.
 */
package com.calrario.council.ui.activities;

import android.widget.LinearLayout;

import com.calrario.council.AppTest;
import com.calrario.council.model.Settings;
import com.calrario.council.model.User;
import com.calrario.council.R;
import com.calrario.council.utils.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends AppTest {

    @Test
    public void togglesAreSavedOnBack() throws Exception {
        final User user = signUp("RS1 1AA");
        SettingsActivity settings = launch(SettingsActivity.class);
        final LinearLayout categories = (LinearLayout) settings.findViewById(R.id.categories_layout);
        waitUntil(() -> categories.getChildCount() == 12);
        assertTrue(categories.getChildAt(0).findViewById(R.id.category_tick_image_view).isShown());
        // The tap changes only the local tick. Nothing is sent until back is pressed.
        categories.getChildAt(0).performClick();
        assertFalse(categories.getChildAt(0).findViewById(R.id.category_tick_image_view).isShown());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The save runs in the background, so the server copy is polled until the first setting is
        // off and the second is still on.
        waitUntil(() -> {
            Settings saved = ApiUtils.getInstance().getSettings("Bearer " + user.token, user.id).execute().body();
            return !saved.pushNotifications.get(0).isEnabled && saved.pushNotifications.get(1).isEnabled;
        });
        // Opening the screen also logs a screen view under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("screen=Settings"));
    }

    @Test
    public void backBeforeTheLoadSendsNothing() throws Exception {
        signUp("RS1 1AA");
        // create() runs no queued callback, so the load has not been delivered yet.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create();
        final SettingsActivity settings = controller.get();
        // Back is pressed before any rows exist. After they arrive no toast has appeared, which
        // the test takes as nothing having been sent.
        settings.onBackPressed();
        waitUntil(() -> ((LinearLayout) settings.findViewById(R.id.categories_layout)).getChildCount() == 12);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The activity was built by hand rather than through launch, so the test destroys it
        // itself.
        controller.destroy();
    }
}
