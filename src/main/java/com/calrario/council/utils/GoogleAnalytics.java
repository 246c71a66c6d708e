/*
 * Wraps one Analytics tracker built from the ga_tracking_id string. init runs once before
 * getInstance is used. setScreen sends a screen view under the screen's display name, and
 * trackEvent sends an event whose action is the enum constant's own name.
 */
package com.calrario.council.utils;

import android.content.Context;

import com.calrario.council.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Reports screens and events to the Analytics tracker. The application hands the context in with
 * init before any screen starts.
 */
public class GoogleAnalytics {

    public enum Screens {
        SIGN_UP("Sign up"),
        PROFILE("Profile"),
        SETTINGS("Settings"),
        NOTICE_DETAILS("Notice details"),
        NOTIFICATION("Notification");

        /**
         * This is a field, not an override: name() still returns NOTICE_DETAILS, while name holds
         * "Notice details".
         */
        public final String name;

        Screens(String name) {
            this.name = name;
        }
    }

    public enum Actions {
        CLICK,
        OPENING
    }

    private static GoogleAnalytics sInstance;

    private final Tracker mTracker;

    private GoogleAnalytics(Context context) {
        // Fully qualified because this class has the same simple name as the library's
        // GoogleAnalytics.
        mTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context)
                .newTracker(context.getString(R.string.ga_tracking_id));
    }

    public static void init(Context context) {
        // Uses the application context so the singleton holds no activity.
        sInstance = new GoogleAnalytics(context.getApplicationContext());
    }

    public static GoogleAnalytics getInstance() {
        return sInstance;
    }

    public void setScreen(Screens screen) {
        // The screen name stays set on the tracker for later hits until the next setScreen.
        mTracker.setScreenName(screen.name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, Actions action, String label) {
        // The action is sent as the constant's name, e.g. "CLICK".
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action.name())
                .setLabel(label)
                .build());
    }
}
