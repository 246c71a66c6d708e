/*
 * Checks the object from Utilities.getInstance: its default filter and settings values, and that
 * the user and category keys it stores survive a second Utilities.init, while clearToken removes
 * only the token.
 */
package com.calrario.council.utils;

import com.calrario.council.AppTest;
import com.calrario.council.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilitiesTest extends AppTest {

    @Test
    public void defaultsAreThoseThatFilterResetShows() {
        Utilities utilities = Utilities.getInstance();
        assertTrue(utilities.isSortByDistance());
        assertTrue(utilities.isHomeLocationEnabled());
        assertEquals(2.0f, utilities.getRadius(), 0);
        assertTrue(utilities.isFilterEnabled("Traffic"));
        assertTrue(utilities.getCategoriesKeys().isEmpty());
        assertNull(utilities.getHandsetID());
    }

    @Test
    public void userIsOneSharedObjectThatIsStoredAndOutlivesClearToken() {
        Utilities utilities = Utilities.getInstance();
        User empty = utilities.getUser();
        // getUser gives the same object on every call, even before any user is set, and that
        // object starts with no token.
        assertSame(empty, utilities.getUser());
        assertNull(empty.token);

        User user = new User();
        user.token = "t";
        user.email = "ann@mail.example";
        utilities.setUser(user);
        utilities.setCategoriesKeys(Collections.singleton("General"));
        utilities.clearToken();
        // init runs again with the application, and the asserts that follow expect the token to
        // stay cleared while the email and category keys remain.
        Utilities.init(RuntimeEnvironment.getApplication());
        assertNull(Utilities.getInstance().getUser().token);
        assertEquals("ann@mail.example", Utilities.getInstance().getUser().email);
        assertEquals(Collections.singleton("General"), Utilities.getInstance().getCategoriesKeys());
    }
}
