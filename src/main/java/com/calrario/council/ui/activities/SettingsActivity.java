/*
 * Loads the user's push-notification settings, shows one tappable row per category with a tick
 * when it is enabled, and sends the whole Settings object back when the user leaves with Back or
 * the up arrow. mUser and mSettings link the load callback to putSettings. Taps flip isEnabled on
 * items inside mSettings, so the later put sends the edited state. If the load never succeeded,
 * leaving sends nothing.
 */
package com.calrario.council.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.Settings;
import com.calrario.council.model.User;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.GoogleAnalytics;
import com.calrario.council.utils.Utilities;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SettingsActivity extends BaseActivity {
    private User mUser;
    private Settings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        actionBarSetup();

        mUser = Utilities.getInstance().getUser();

        // Settings are fetched once, in onCreate. A 401 clears the token and restarts at
        // WelcomeActivity with the back stack removed; any other non-200 status only shows a
        // toast.
        ApiUtils.getInstance().getSettings("Bearer " + mUser.token, mUser.id).enqueue(new Callback<Settings>() {
            @Override
            public void onResponse(Response<Settings> response, Retrofit retrofit) {
                int status = response.code();
                if (status == 200) {
                    mSettings = response.body();

                    final LinearLayout categoriesLayout = (LinearLayout) findViewById(R.id.categories_layout);
                    final LayoutInflater inflater = getLayoutInflater();

                    // Each category adds a row and then a divider, so the last row also gets one:
                    // three categories add six child views.
                    for (int i = 0; i < mSettings.pushNotifications.size(); i++) {
                        final Settings.SettingsItem settingsItem = mSettings.pushNotifications.get(i);
                        // With a null root the attach flag has no effect; the view is added to the
                        // list by hand a few lines below.
                        final View layout = inflater.inflate(R.layout.category_item_layout, null, true);
                        final TextView titleTextView = (TextView) layout.findViewById(R.id.category_title_text_view);
                        titleTextView.setText(settingsItem.category.title);

                        final ImageView imageView = (ImageView) layout.findViewById(R.id.category_tick_image_view);

                        setViewVisibility(imageView, settingsItem.isEnabled);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The item inside mSettings is changed directly, so nothing
                                // reaches the server until putSettings runs on leaving.
                                settingsItem.isEnabled = !settingsItem.isEnabled;
                                setViewVisibility(imageView, settingsItem.isEnabled);
                            }
                        });
                        categoriesLayout.addView(layout);

                        final View divider = inflater.inflate(R.layout.category_item_divider, null, true);
                        categoriesLayout.addView(divider);
                    }
                } else if (status == 401) {
                    Toast.makeText(SettingsActivity.this, "You were logout", Toast.LENGTH_SHORT).show();
                    Utilities.getInstance().clearToken();
                    Intent welcomeActivityIntent = new Intent(SettingsActivity.this, WelcomeActivity.class);
                    welcomeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(welcomeActivityIntent);
                    finish();
                } else {
                    Toast.makeText(SettingsActivity.this, "Server is not available at the moment, please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(SettingsActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the tick's space in the layout, so a row does not shift
     * when it is toggled off.
     */
    private static void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) view.setVisibility(View.VISIBLE);
        else view.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalytics.getInstance().setScreen(GoogleAnalytics.Screens.SETTINGS);
    }

    private void putSettings() {
        // Before the load has succeeded there is nothing to send.
        if (mSettings == null) {
            return;
        }
        // The whole Settings object is sent, including categories the user did not touch.
        ApiUtils.getInstance().putSettings("Bearer " + mUser.token, mUser.id, mSettings).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                // A 200 is silent; any other status, including 401, only shows the generic server
                // message.
                if (response.code() != 200) {
                    Toast.makeText(SettingsActivity.this, "Server is not available at the moment, please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(SettingsActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.SETTINGS.name,
                GoogleAnalytics.Actions.CLICK, "Back pressed");
        // The request is only enqueued; finish() does not wait for it, so a failure toast can
        // appear after the screen has closed.
        putSettings();
        // super is not called, so finish() here is what closes the screen.
        finish();
    }

    private void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up behaves like Back and saves the settings, but records no analytics event.
                putSettings();
                finish();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
