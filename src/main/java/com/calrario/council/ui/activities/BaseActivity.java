/*
 * Gives every screen that extends it a shared push-notice handler. While the activity is in the
 * foreground it is registered on the default EventBus. Each GcmEvent pops up a dialog with the
 * event's message, and choosing View calls openDetailsById. That method fetches the notice over
 * the API and either opens NoticesDescriptionActivity or shows a toast describing the failure.
 */
package com.calrario.council.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.calrario.council.model.GcmEvent;
import com.calrario.council.model.Notice;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.GoogleAnalytics;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits delivery to the resumed activity,
        // so a screen in the background does not get the event or show the dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MainThread mode delivers the event on the UI thread, where the dialog below has to be built
     * and shown.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(final GcmEvent event) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("New notice")
                .setMessage(event.message)
                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openDetailsById(event.noticeId);
                    }
                })
                .setCancelable(true)
                .create();
        alertDialog.show();
    }

    /**
     * Requests the notice by id asynchronously. Only a 200 reply with a non-null body is logged to
     * analytics and opened, passing the Notice object itself as the "Notice" extra.
     */
    public void openDetailsById(final String id) {
        Call<Notice> call = ApiUtils.getInstance().getNoticeById(id);
        call.enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Response<Notice> response, Retrofit retrofit) {
                int statusCode = response.code();
                switch (statusCode) {
                    case 200:
                        // A 200 with an empty body falls through silently, with no toast and no
                        // navigation.
                        if (response.body() != null) {
                            GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.NOTIFICATION.name,
                                    GoogleAnalytics.Actions.OPENING, "Notice id = " + id);
                            Intent intent = new Intent(BaseActivity.this, NoticesDescriptionActivity.class);
                            intent.putExtra("Notice", response.body());
                            startActivity(intent);
                        }
                        break;
                    case 400:
                        Toast.makeText(getApplicationContext(), "Sorry, it was not possible to find notices", Toast.LENGTH_SHORT).show();
                        break;
                    // The remaining codes split at 401: 401 and above read as a server problem,
                    // while any other code below it, such as 204 or 302, gets the same message as
                    // a network failure.
                    default:
                        if (statusCode >= 401) {
                            Toast.makeText(getApplicationContext(), "Server is not available at the moment, please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
