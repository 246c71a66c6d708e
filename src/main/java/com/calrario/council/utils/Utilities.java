/*
 * Stores the session user, the handset id and the notice filter choices in one private
 * SharedPreferences file, reached through a singleton that init creates with the application
 * context. The user is kept as Gson JSON and cached in memory after the first read, so every
 * caller of getUser shares one object and must pass it back through setUser to save changes.
 * Settings that were never set fall back to defaults. Writes use apply, so they show in memory at
 * once and reach disk in the background.
 */
package com.calrario.council.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrario.council.model.User;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * The stored session, user and filter settings, kept in SharedPreferences. The application hands
 * the context in with init before any screen starts.
 */
public class Utilities {
    private static final String PREFERENCES_NAME = "council";
    private static final String KEY_USER = "user";
    private static final String KEY_HANDSET_ID = "handsetID";
    private static final String KEY_HOME_LOCATION = "homeLocation";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_SORT_BY_DISTANCE = "sortByDistance";
    private static final String KEY_CATEGORIES = "categories";
    /**
     * Each category's switch is stored under this prefix followed by its key, e.g. filter_traffic.
     */
    private static final String KEY_FILTER_PREFIX = "filter_";

    private static Utilities sInstance;

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();
    /**
     * The in-memory copy; null until the first getUser or setUser.
     */
    private User mUser;

    private Utilities(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new Utilities(context.getApplicationContext());
    }

    public static Utilities getInstance() {
        return sInstance;
    }

    /**
     * The one shared user object: the stored one, or an empty user when nobody has signed up.
     */
    public User getUser() {
        if (mUser == null) {
            // With nothing stored, "{}" gives a User whose fields are all null, never a null User.
            mUser = mGson.fromJson(mPreferences.getString(KEY_USER, "{}"), User.class);
        }
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
        // The cache is updated before the asynchronous write, so reads see the new user at once.
        mPreferences.edit().putString(KEY_USER, mGson.toJson(user)).apply();
    }

    /**
     * Ends the stored session; the rest of the user stays.
     */
    public void clearToken() {
        // Changes the shared object in place, so anyone already holding it also sees the null
        // token.
        User user = getUser();
        user.token = null;
        setUser(user);
    }

    public String getHandsetID() {
        return mPreferences.getString(KEY_HANDSET_ID, null);
    }

    public void setHandsetID(String handsetID) {
        mPreferences.edit().putString(KEY_HANDSET_ID, handsetID).apply();
    }

    public boolean isHomeLocationEnabled() {
        return mPreferences.getBoolean(KEY_HOME_LOCATION, true);
    }

    public void setHomeLocation(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_HOME_LOCATION, enabled).apply();
    }

    /**
     * Radius in miles.
     */
    public float getRadius() {
        // Reads as 2.0 when no radius was ever saved.
        return mPreferences.getFloat(KEY_RADIUS, 2.0f);
    }

    public void setRadius(float radius) {
        mPreferences.edit().putFloat(KEY_RADIUS, radius).apply();
    }

    public boolean isSortByDistance() {
        return mPreferences.getBoolean(KEY_SORT_BY_DISTANCE, true);
    }

    public void setSortByDistance(boolean sortByDistance) {
        mPreferences.edit().putBoolean(KEY_SORT_BY_DISTANCE, sortByDistance).apply();
    }

    public Set<String> getCategoriesKeys() {
        // Copied because the set that getStringSet returns must not be modified; callers may
        // change the copy freely.
        return new HashSet<>(mPreferences.getStringSet(KEY_CATEGORIES, new HashSet<String>()));
    }

    public void setCategoriesKeys(Set<String> keys) {
        // Copied so that later changes to the caller's set do not alter what the editor saves.
        mPreferences.edit().putStringSet(KEY_CATEGORIES, new HashSet<>(keys)).apply();
    }

    /**
     * A category that was never switched off is on.
     */
    public boolean isFilterEnabled(String key) {
        // For example, key "safety" is read from filter_safety.
        return mPreferences.getBoolean(KEY_FILTER_PREFIX + key, true);
    }

    public void setFilter(String key, boolean enabled) {
        mPreferences.edit().putBoolean(KEY_FILTER_PREFIX + key, enabled).apply();
    }

    public static void hideSoftInput(Activity activity) {
        // With no focused view there is nothing to hide, and no window token to pass.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
