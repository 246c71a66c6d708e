/*
 * Exercises the server's rules through the app's own Retrofit client. It covers sign-up with
 * postcode lookup and field errors, account access limited to each user's own token, and the order
 * of checks in a password change. It also covers settings defaults and storage, notice search by
 * council, radius, category, sort and paging, and lookup by id. Errors come back as 400 with a
 * JSON body, which a helper parses into the matching response type.
 */
package com.calrario.council.utils;

import com.calrario.council.AppTest;
import com.calrario.council.model.ChangePasswordRequest;
import com.calrario.council.model.ChangePasswordResponse;
import com.calrario.council.model.ErrorResponse;
import com.calrario.council.model.Notice;
import com.calrario.council.model.Settings;
import com.calrario.council.model.SignUpRequest;
import com.calrario.council.model.User;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in server's rules, through the app's own API.
 */
public class ApiUtilsTest extends AppTest {
    /**
     * Fixed search point shared by the notice queries and the distance checks below.
     */
    private static final double LAT = 52.2053;
    private static final double LON = 0.1218;

    /**
     * Asserts a 400, then reads the error body once and parses it with Gson into the given type.
     * The body stream cannot be read twice.
     */
    private static <T> T error(Response<?> response, Class<T> type) throws IOException {
        assertEquals(400, response.code());
        return new Gson().fromJson(response.errorBody().string(), type);
    }

    /**
     * Always queries the riverside council around LAT and LON, passing the paging, radius, sort
     * field, categories and order through unchanged.
     */
    private static List<Notice> notices(int limit, int offset, int radius, String sort, List<String> categories, String order)
            throws IOException {
        return ApiUtils.getInstance().getNotices("riverside", limit, offset, LAT, LON, radius, sort, categories, order)
                .execute().body();
    }

    @Test
    public void signUpFindsTheHomeAndRejectsBadFieldsAndTakenEmails() throws IOException {
        User user = signUp("rs2 4bd");
        assertNotNull(user.token);
        // The postcode is stored in upper case, and the home location is filled in from it.
        assertEquals("RS2 4BD", user.postCode);
        assertEquals("0.1438", user.location.lon);

        // Every field is bad at once. Each one gets its own list of messages, the unknown postcode
        // names its cause, and no general message is set.
        ErrorResponse errors = error(ApiUtils.getInstance().signUp(new SignUpRequest("", " ", "XX1 1XX", "a@b", "12345",
                "handset", "riverside")).execute(), ErrorResponse.class);
        assertNull(errors.message);
        assertEquals(1, errors.firstName.size());
        assertEquals(1, errors.lastName.size());
        assertEquals(Collections.singletonList("Unknown postcode"), errors.postCode);
        assertEquals(1, errors.email.size());
        assertEquals(1, errors.password.size());

        // The existing email in upper case still counts as taken, so the comparison ignores case.
        ErrorResponse taken = error(ApiUtils.getInstance().signUp(new SignUpRequest("Ann", "Smith", "RS1 1AA",
                user.email.toUpperCase(), "secret1", "handset", "riverside")).execute(), ErrorResponse.class);
        assertEquals("This email is already registered", taken.message);
    }

    @Test
    public void accountNeedsItsOwnTokenAndUpdatesFindTheNewHome() throws IOException {
        User ann = signUp("RS1 1AA");
        User bob = signUp("RS1 1AA");
        // One user's token cannot read another user's account, and a missing token also gets 401.
        assertEquals(401, ApiUtils.getInstance().getAccount("Bearer " + bob.token, ann.id).execute().code());
        assertEquals(401, ApiUtils.getInstance().getAccount(null, ann.id).execute().code());

        // Changing the postcode on update moves the home, and the reply carries the new longitude.
        ann.postCode = "FA1 1AA";
        User updated = ApiUtils.getInstance().putAccount("Bearer " + ann.token, ann.id, ann).execute().body();
        assertEquals("-0.6119", updated.location.lon);
        // Taking another user's email on update gets the same message as at sign-up.
        ann.email = bob.email;
        assertEquals("This email is already registered",
                error(ApiUtils.getInstance().putAccount("Bearer " + ann.token, ann.id, ann).execute(), ErrorResponse.class).message);
    }

    @Test
    public void passwordChangeChecksTheCurrentOneThenTheNewOnes() throws IOException {
        User user = signUp("RS1 1AA");
        String auth = "Bearer " + user.token;
        // With a wrong current password only oldPass is reported, though the new pair also
        // mismatches. The current password is checked first, on its own.
        ChangePasswordResponse wrong = error(ApiUtils.getInstance().changePassword(auth, user.id,
                new ChangePasswordRequest("nope", "abc", "abd")).execute(), ChangePasswordResponse.class);
        assertNotNull(wrong.oldPass);
        assertNull(wrong.newPass);
        // With the right current password, the short, mismatched pair gets one message for each
        // new field.
        ChangePasswordResponse bad = error(ApiUtils.getInstance().changePassword(auth, user.id,
                new ChangePasswordRequest("secret1", "abc", "abd")).execute(), ChangePasswordResponse.class);
        assertNull(bad.oldPass);
        assertEquals(1, bad.newPass.size());
        assertEquals(1, bad.repeatPass.size());
        assertEquals(200, ApiUtils.getInstance().changePassword(auth, user.id,
                new ChangePasswordRequest("secret1", "secret2", "secret2")).execute().code());
        // After the successful change, "secret1" no longer counts as the current password.
        assertNotNull(error(ApiUtils.getInstance().changePassword(auth, user.id,
                new ChangePasswordRequest("secret1", "secret3", "secret3")).execute(), ChangePasswordResponse.class).oldPass);
    }

    @Test
    public void settingsStartAllOnAndKeepWhatIsPut() throws IOException {
        User user = signUp("RS1 1AA");
        String auth = "Bearer " + user.token;
        Settings settings = ApiUtils.getInstance().getSettings(auth, user.id).execute().body();
        // A new user has six notification categories, all enabled.
        assertEquals(6, settings.pushNotifications.size());
        for (Settings.SettingsItem item : settings.pushNotifications) {
            assertTrue(item.isEnabled);
        }
        // Only the sixth item, whose category is Safety, is turned off before the whole object is
        // put back.
        settings.pushNotifications.get(5).isEnabled = false;
        assertEquals(200, ApiUtils.getInstance().putSettings(auth, user.id, settings).execute().code());
        Settings saved = ApiUtils.getInstance().getSettings(auth, user.id).execute().body();
        assertEquals("Safety", saved.pushNotifications.get(5).category.title);
        assertTrue(!saved.pushNotifications.get(5).isEnabled && saved.pushNotifications.get(4).isEnabled);
        // A token that matches no session gets 401.
        assertEquals(401, ApiUtils.getInstance().getSettings("Bearer x", user.id).execute().code());
    }

    @Test
    public void noticesAreTheCouncilsWithinTheRadiusInTheCategoriesSortedAndPaged() throws IOException {
        List<String> all = Collections.emptyList();
        // Radius 3219 sorted by ascending distance gives 22 notices, each at most 2.0 miles from
        // the point and none nearer than the one before it.
        List<Notice> near = notices(100, 0, 3219, "distance", all, "asc");
        assertEquals(22, near.size());
        for (int i = 0; i < near.size(); i++) {
            assertTrue(Double.parseDouble(near.get(i).getDistance(LAT, LON)) <= 2.0);
            assertTrue(i == 0 || Double.parseDouble(near.get(i - 1).getDistance(LAT, LON))
                    <= Double.parseDouble(near.get(i).getDistance(LAT, LON)));
        }
        // A page of 20 at offset 20 starts with the 21st notice of the full list, so paging keeps
        // the same order.
        assertEquals(near.subList(20, 22).get(0).id, notices(20, 20, 3219, "distance", all, "asc").get(0).id);
        // A much wider radius finds 27 notices for this council.
        assertEquals(27, notices(100, 0, 200000, "distance", all, "asc").size());

        // Category names match regardless of case: "Traffic" and "safety" select 7 notices, which
        // come back with lower-case categories. Start dates compare as ISO strings and strictly
        // decrease.
        List<Notice> recent = notices(100, 0, 3219, "startDate", Arrays.asList("Traffic", "safety"), "desc");
        assertEquals(7, recent.size());
        for (int i = 0; i < recent.size(); i++) {
            assertTrue(recent.get(i).category.equals("traffic") || recent.get(i).category.equals("safety"));
            assertTrue(i == 0 || recent.get(i - 1).startDate.compareTo(recent.get(i).startDate) > 0);
        }
        // Sorting by title is refused with 400.
        assertEquals(400, ApiUtils.getInstance().getNotices("riverside", 20, 0, LAT, LON, 3219, "title", all, "asc")
                .execute().code());
    }

    @Test
    public void noticeByIdOrBadRequest() throws IOException {
        assertEquals("Spring litter pick on the riverside meadows", ApiUtils.getInstance().getNoticeById("n5").execute().body().title);
        // An unknown id gets 400, not 404.
        assertEquals(400, ApiUtils.getInstance().getNoticeById("n999").execute().code());
    }
}
