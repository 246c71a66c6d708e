/*
 * Checks where the splash screen sends the user. With no session it shows its layout and opens
 * welcome after three seconds. With a stored session it fetches the user again and opens main.
 * With a token the server rejects, it clears the token and opens welcome.
 */
package com.calrario.council.ui.activities;

import android.content.Intent;
import android.os.Looper;

import com.calrario.council.AppTest;
import com.calrario.council.model.User;
import com.calrario.council.utils.Utilities;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTest {

    @Test
    public void withoutSessionShowsSplashThenWelcomeAfterThreeSeconds() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        assertNotNull(shadowOf(splash).getContentView());
        // 2900 ms is just short of the delay, so nothing has started yet. The next 100 ms reaches
        // 3000 ms and welcome starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedSessionIsRefreshedAndOpensMain() throws Exception {
        User user = signUp("RS1 1AA");
        // A local change that the refreshed user must overwrite with the server's first name.
        user.firstName = "Stale";
        final SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitUntil(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Proves the stored user was replaced by the server's copy rather than kept.
        assertEquals("Ann", Utilities.getInstance().getUser().firstName);
    }

    @Test
    public void unknownTokenSignsOutToWelcome() throws Exception {
        User user = signUp("RS1 1AA");
        // The server does not know this token, so the refresh fails and the session is signed out.
        user.token = "ended";
        final SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Utilities.getInstance().getUser().token);
    }
}
