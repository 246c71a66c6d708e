package calrario.geowavelibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Geowave push SDK (not served): it starts nothing and writes what it was given
 * to logcat under the tag "Geowave".
 */
public class Geowave {
    private static final String TAG = "Geowave";
    private static Geowave sInstance;

    public static synchronized Geowave getInstance() {
        if (sInstance == null) {
            sInstance = new Geowave();
        }
        return sInstance;
    }

    public void onCreate(String appId, String senderId, Activity activity, Context context, Application application) {
        Log.i(TAG, "onCreate appId=" + appId + " senderId=" + senderId + " activity=" + activity.getClass().getSimpleName());
    }

    public void enableAdvert(boolean enabled, int iconResource, String buttonText, int colorResource, int textSize) {
        Log.i(TAG, "enableAdvert enabled=" + enabled + " icon=" + iconResource + " button=" + buttonText
                + " colour=" + colorResource + " textSize=" + textSize);
    }
}
