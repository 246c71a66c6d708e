/*
 * Checks the profile screen. Saving a new postcode updates the stored user, and once the result
 * reaches main it updates the cached location. Fields the server rejects get error markers.
 * Logging out clears the token, returns to welcome in a cleared task and ends the session on the
 * server.
 */
package com.calrario.council.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calrario.council.AppTest;
import com.calrario.council.R;
import com.calrario.council.model.User;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.LocationUtil;
import com.calrario.council.utils.Utilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.calrario.council.ui.activities.WelcomeActivityTest.noticesList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTest {

    @Test
    public void savedPostcodeChangeReloadsNoticesAroundTheNewHome() throws Exception {
        signUp("RS1 1AA");
        final MainActivity main = launch(MainActivity.class);
        waitUntil(() -> noticesList(main).getAdapter().getCount() == 20);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // Opens profile from main's menu for a result, so the result can be handed back to main
        // afterwards.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        final ProfileActivity profile = launch(ProfileActivity.class, request.intent);
        ((EditText) profile.findViewById(R.id.postcode_edit_text)).setText("rs6 9uw");
        // The postcode is typed in lower case. The server finds its home, and the stored user
        // takes the new latitude as a string.
        profile.findViewById(R.id.save_button).performClick();
        waitUntil(() -> profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("52.1801", Utilities.getInstance().getUser().location.lat);

        // Delivering RESULT_OK makes main reload around the new home, which moves the cached
        // latitude to the new home's value.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitUntil(() -> LocationUtil.mCachedLatitude == 52.1801);
    }

    @Test
    public void rejectedFieldsGetErrorMarkers() throws Exception {
        signUp("RS1 1AA");
        final ProfileActivity profile = launch(ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.first_name_edit_text)).setText("");
        ((EditText) profile.findViewById(R.id.postcode_edit_text)).setText("ZZ9 9ZZ");
        profile.findViewById(R.id.save_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong data. Press exclamation point to know details.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.findViewById(R.id.first_name_error_image_button).isShown());
        assertTrue(profile.findViewById(R.id.postcode_error_image_button).isShown());
        assertFalse(profile.findViewById(R.id.email_error_image_button).isShown());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void logOutEndsTheSessionOnTheServer() throws Exception {
        User user = signUp("RS1 1AA");
        // Copied before logout, because afterwards the stored user's token is null.
        String token = user.token;
        final ProfileActivity profile = launch(ProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.action_logout);
        Intent welcome = shadowOf(profile).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK, welcome starts in a cleared task, so back cannot return
        // to the profile.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Utilities.getInstance().getUser().token);
        // Ending the session on the server is asynchronous, so the old token is polled until the
        // account request is refused with 401.
        waitUntil(() -> ApiUtils.getInstance().getAccount("Bearer " + token, user.id).execute().code() == 401);
    }
}
