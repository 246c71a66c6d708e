package com.calrario.council;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrario.council.model.SignUpRequest;
import com.calrario.council.model.User;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import councilserver.CouncilServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server at the address in api_url, started
 * once unless one already listens there. Activities launched here are closed after each test, so none stays registered on the
 * EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static boolean sServerStarted;
    private static int sAccounts;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        if (!sServerStarted) {
            int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
            try {
                CouncilServer.start(port);
            } catch (BindException e) {
                // The README's command already serves there.
            }
            sServerStarted = true;
        }
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : mControllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Launches the activity that the given one asked to start last. */
    protected Activity launchNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** A new account at the given postcode, stored as the signed-in user. */
    protected static User signUp(String postcode) throws IOException {
        User user = ApiUtils.getInstance().signUp(new SignUpRequest("Ann", "Smith", postcode,
                "ann" + System.nanoTime() + "-" + (++sAccounts) + "@mail.example", "secret1", "handset", "riverside"))
                .execute().body();
        Utilities.getInstance().setUser(user);
        return user;
    }
}
