/*
 * Edits the notice-list filters kept in Utilities: sort order, home versus current location,
 * search radius, and which categories are enabled. onCreate builds the fixed controls from the
 * saved values and attaches their listeners. It then fetches the user's settings to build one
 * toggleable row per category. Changes live only in the views and the mFilters map until Apply
 * writes them all back to Utilities and finishes with RESULT_OK. Up leaves the saved values
 * untouched, and Reset only changes the views.
 */
package com.calrario.council.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.Category;
import com.calrario.council.model.Settings;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FilterActivity extends BaseActivity {

    /**
     * The slider works in tenths of a mile: progress p means MIN_RADIUS + p / RADIUS_COEFFICIENT
     * miles, so p runs 0..49 for 0.1..5.0 mi.
     */
    private static final float MIN_RADIUS = 0.1f;
    private static final float MAX_RADIUS = 5f;
    private static final int RADIUS_COEFFICIENT = 10;
    private SeekBar radiusSeekBar;
    private TextView progressTextView;
    private TextView distanceTextView;
    private TextView recencyTextView;
    private View homeLocationLayout;
    private View currentLocationLayout;
    private View homeLocationTickImageView;
    private View currentLocationTickImageView;
    private Button mApplyFiltersButton;

    /**
     * Maps a category title to its tick view and enabled flag. Pair is immutable, so every toggle
     * replaces the entry. Because the key is the title, two categories with the same title end up
     * sharing one entry.
     */
    private Map<String, Pair<View, Boolean>> mFilters = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);
        actionBarSetup();
        // initViews must run before initListeners, which uses the fields it assigns.
        initViews();
        initListeners();
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
        // Categories come from the server, so their list stays empty until this reply arrives. The
        // progress dialog covers the wait.
        Call<Settings> call = ApiUtils.getInstance().getSettings("Bearer " + Utilities.getInstance().getUser().token,
                Utilities.getInstance().getUser().id);
        call.enqueue(new Callback<Settings>() {
            @Override
            public void onResponse(Response<Settings> response, Retrofit retrofit) {
                progressDialog.dismiss();
                int statusCode = response.code();
                switch (statusCode) {
                    case 200:
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.categories_layout);
                        findViewById(R.id.category_toggle_text_view).setVisibility(View.VISIBLE);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        List<Settings.SettingsItem> responseList = response.body().pushNotifications;

                        // Each row's tick starts from the saved per-title flag. The click listener
                        // flips both the map entry and the tick, so the two stay in step.
                        for (int i = 0; i < responseList.size(); i++) {
                            Category category = responseList.get(i).category;
                            final String title = category.title;
                            View viewItem = layoutInflater.inflate(R.layout.category_item_layout, null, true);
                            TextView categoryTextView = (TextView) viewItem.findViewById(R.id.category_title_text_view);
                            categoryTextView.setText(title);
                            final ImageView imageView = (ImageView) viewItem.findViewById(R.id.category_tick_image_view);
                            boolean visibility = Utilities.getInstance().isFilterEnabled(title);
                            setViewVisibility(imageView, visibility);
                            mFilters.put(title, new Pair<View, Boolean>(imageView, visibility));
                            viewItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mFilters.put(title, new Pair<View, Boolean>(imageView, !mFilters.get(title).second));
                                    FilterActivity.switchViewVisibility(imageView);
                                }
                            });
                            linearLayout.addView(viewItem);
                            // Dividers go only between rows: three categories get two dividers.
                            if (i < responseList.size() - 1) {
                                View itemDivider = layoutInflater.inflate(R.layout.category_item_divider, null, true);
                                linearLayout.addView(itemDivider);
                            }
                        }
                        break;
                    // A rejected token clears the saved token and restarts the task at
                    // WelcomeActivity, dropping the activities behind it.
                    case 401:
                        Toast.makeText(FilterActivity.this, "You were logout", Toast.LENGTH_SHORT).show();
                        Utilities.getInstance().clearToken();
                        Intent intent = new Intent(FilterActivity.this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                    // Any other status, including 400, shows the server-unavailable toast and
                    // leaves the category list empty.
                    default:
                        Toast.makeText(FilterActivity.this, "Server is not available at the moment, please try again later", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(FilterActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        distanceTextView = (TextView) findViewById(R.id.distance_text_view);
        recencyTextView = (TextView) findViewById(R.id.recency_text_view);

        // Exactly one sort label starts selected, and the click listeners below keep it that way.
        // Apply reads only distanceTextView's selected state.
        if (Utilities.getInstance().isSortByDistance()) {
            distanceTextView.setSelected(true);
        } else {
            recencyTextView.setSelected(true);
        }

        homeLocationLayout = findViewById(R.id.home_location_layout);
        currentLocationLayout = findViewById(R.id.current_location_layout);

        homeLocationTickImageView = findViewById(R.id.home_location_tick_image_view);
        // The two location ticks start from opposite values of the same saved flag, so exactly one
        // starts visible.
        setViewVisibility(homeLocationTickImageView, Utilities.getInstance().isHomeLocationEnabled());

        currentLocationTickImageView = findViewById(R.id.current_location_tick_image_view);
        setViewVisibility(currentLocationTickImageView, !Utilities.getInstance().isHomeLocationEnabled());

        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seek_bar);
        // The max is 5 * 10 - 1 = 49, because progress 0 already stands for MIN_RADIUS. The saved
        // radius r is mapped back with (r - 0.1) * 10, rounding any fraction up.
        radiusSeekBar.setMax((int) (MAX_RADIUS * RADIUS_COEFFICIENT) - 1);
        radiusSeekBar.setProgress((int) Math.ceil((Utilities.getInstance().getRadius() - MIN_RADIUS) * RADIUS_COEFFICIENT));
        progressTextView = (TextView) findViewById(R.id.progress_text_view);
        // The text is formatted in the ENGLISH locale, so the decimal separator is a dot; e.g.
        // progress 19 prints "2.0mi".
        progressTextView.setText(String.format(Locale.ENGLISH,"%.1fmi", (MIN_RADIUS + radiusSeekBar.getProgress() / (float) RADIUS_COEFFICIENT)));

        mApplyFiltersButton = (Button) findViewById(R.id.apply_filters_button);
    }

    private void initListeners() {
        // Widths are zero before the first layout, so the label is positioned once layout
        // finishes. The listener then removes itself, so it runs only that once.
        radiusSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                setThumbTextPosition(radiusSeekBar.getProgress());
                radiusSeekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setThumbTextPosition(progress);
                progressTextView.setText(String.format(Locale.ENGLISH, "%.1fmi", (MIN_RADIUS + progress / (float) RADIUS_COEFFICIENT)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        distanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceTextView.setSelected(true);
                recencyTextView.setSelected(false);
            }
        });

        recencyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceTextView.setSelected(false);
                recencyTextView.setSelected(true);
            }
        });

        homeLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two location rows act as a radio pair: tapping the row already selected does
                // nothing, and otherwise both ticks swap.
                if (homeLocationTickImageView.getVisibility() == View.INVISIBLE) {
                    switchViewVisibility(homeLocationTickImageView);
                    switchViewVisibility(currentLocationTickImageView);
                }
            }
        });

        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocationTickImageView.getVisibility() == View.INVISIBLE) {
                    switchViewVisibility(homeLocationTickImageView);
                    switchViewVisibility(currentLocationTickImageView);
                }
            }
        });

        mApplyFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the full set of category titles first, then each title's flag. The radius
                // uses the same progress-to-miles mapping as the label.
                Set<String> categoriesKeys = mFilters.keySet();
                Utilities.getInstance().setCategoriesKeys(categoriesKeys);
                for (String key : categoriesKeys) {
                    Utilities.getInstance().setFilter(key, mFilters.get(key).second);
                }
                Utilities.getInstance().setRadius(MIN_RADIUS + radiusSeekBar.getProgress() / (float) RADIUS_COEFFICIENT);
                Utilities.getInstance().setHomeLocation(homeLocationTickImageView.getVisibility() == View.VISIBLE);
                Utilities.getInstance().setSortByDistance(distanceTextView.isSelected());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Centres progressTextView over the thumb, treating the track as the bar width minus one thumb
     * offset at each end. E.g. width 500, thumb offset 20, left 10, label 60 wide, progress 49 of
     * 49: 1 * 460 + 20 + 10 - 30 = 460.
     */
    private void setThumbTextPosition(int offset) {
        int max = radiusSeekBar.getMax();
        int offsetSeekBar = radiusSeekBar.getThumbOffset();

        float percent = offset / (float) max;
        int width = radiusSeekBar.getWidth() - 2 * offsetSeekBar;
        int answer = (int) (percent * width + offsetSeekBar + radiusSeekBar.getLeft() - progressTextView.getWidth() / 2);
        progressTextView.setX(answer);
    }

    /**
     * Hidden views use INVISIBLE rather than GONE, so rows keep their layout. The location
     * listeners rely on INVISIBLE being the off state.
     */
    private static void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Treats anything that is not VISIBLE as off, so a GONE view would become VISIBLE.
     */
    private static void switchViewVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Filters");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filters_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Reset restores defaults on screen only: distance sort, all categories on, home
            // location, and progress 19, which is 2.0 mi. Nothing is saved until Apply.
            case R.id.action_reset:
                distanceTextView.setSelected(true);
                recencyTextView.setSelected(false);
                for (String key : mFilters.keySet()) {
                    // The put replaces the value of a key that already exists, so the key set does
                    // not change while it is being iterated.
                    mFilters.put(key, new Pair<View, Boolean>(mFilters.get(key).first, true));
                    setViewVisibility(mFilters.get(key).first, true);
                }
                setViewVisibility(homeLocationTickImageView, true);
                setViewVisibility(currentLocationTickImageView, false);
                radiusSeekBar.setProgress(19);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
