package com.calrario.council;

import android.app.Application;

import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.GoogleAnalytics;
import com.calrario.council.utils.Utilities;

/**
 * Hands the application context to the singletons before any screen starts.
 */
public class CouncilApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.init(this);
        ApiUtils.init(this);
        GoogleAnalytics.init(this);
    }
}
