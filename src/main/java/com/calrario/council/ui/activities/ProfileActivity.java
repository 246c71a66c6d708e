/*
 * Shows the signed-in user's profile in editable fields, filled from the user object held by
 * Utilities, and sends edits to the server with putAccount when Save is pressed. The save path
 * writes the field text back into that same shared user object before the request. On a 200 it
 * stores the server's copy and finishes, setting RESULT_OK only when the postcode text changed. A
 * 400 body is decoded into ErrorResponse to show either one general message or per-field error
 * buttons. A 401, or the logout menu item, clears the token and restarts at WelcomeActivity in a
 * fresh task; other rows open the change-password and terms screens.
 */
package com.calrario.council.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.ErrorResponse;
import com.calrario.council.model.User;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.GoogleAnalytics;
import com.calrario.council.utils.Utilities;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;

import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;

public class ProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        actionBarSetup();

        // Keep the soft keyboard hidden when the activity starts
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Each field has a matching error button, shown only after a 400 lists errors for that
        // field, and an erase button, shown only while the field has focus.
        final EditText firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
        final EditText lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        final EditText postCodeEditText = (EditText) findViewById(R.id.postcode_edit_text);
        final EditText emailEditText = (EditText) findViewById(R.id.email_edit_text);
        final ImageButton firstNameErrorImageButton = (ImageButton) findViewById(R.id.first_name_error_image_button);
        final ImageButton lastNameErrorImageButton = (ImageButton) findViewById(R.id.last_name_error_image_button);
        final ImageButton postcodeErrorImageButton = (ImageButton) findViewById(R.id.postcode_error_image_button);
        final ImageButton emailErrorImageButton = (ImageButton) findViewById(R.id.email_error_image_button);
        final ImageButton firstNameEraseImageButton = (ImageButton) findViewById(R.id.first_name_erase_image_button);
        final ImageButton lastNameEraseImageButton = (ImageButton) findViewById(R.id.last_name_erase_image_button);
        final ImageButton postcodeEraseImageButton = (ImageButton) findViewById(R.id.postcode_erase_image_button);
        final ImageButton emailEraseImageButton = (ImageButton) findViewById(R.id.email_erase_image_button);

        // This is the shared instance from Utilities, not a copy made here: the save handler
        // assigns the edited text straight into its fields before sending it.
        final User user = Utilities.getInstance().getUser();
        firstNameEditText.setText(user.firstName);
        lastNameEditText.setText(user.lastName);
        // The filter is installed before setText, and TextView applies input filters to text given
        // through setText too, so the stored postcode is shown upper-cased, not only what the user
        // types.
        postCodeEditText.setFilters( new InputFilter[] { new InputFilter.AllCaps() });
        postCodeEditText.setText(user.postCode);
        emailEditText.setText(user.email);

        findViewById(R.id.password_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePasswordIntent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
            }
        });

        findViewById(R.id.terms_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.PROFILE.name,
                        GoogleAnalytics.Actions.CLICK, "Terms of service");
                Intent termsIntent = new Intent(ProfileActivity.this, TermsActivity.class);
                startActivity(termsIntent);
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.PROFILE.name,
                        GoogleAnalytics.Actions.CLICK, "Save");

                // The keyboard is hidden first so it does not cover the progress dialog or the
                // toasts that follow.
                Utilities.hideSoftInput(ProfileActivity.this);

                // Error buttons from an earlier failed save are hidden here, so after this attempt
                // only the fields named in the new response show one.
                firstNameErrorImageButton.setVisibility(View.INVISIBLE);
                lastNameErrorImageButton.setVisibility(View.INVISIBLE);
                postcodeErrorImageButton.setVisibility(View.INVISIBLE);
                emailErrorImageButton.setVisibility(View.INVISIBLE);

                final ProgressDialog progressDialog = ProgressDialog.show(ProfileActivity.this, "", "Please wait...", true);
                // Cancelling only dismisses the dialog; the request keeps running and its callback
                // still acts on the result, including finishing the activity on a 200.
                progressDialog.setCancelable(true);

                user.firstName = firstNameEditText.getText().toString();
                user.lastName = lastNameEditText.getText().toString();
                // Computed before the next line overwrites user.postCode, otherwise it would
                // always compare equal. The check is case-sensitive: a stored "ab1 2cd" is shown
                // as "AB1 2CD" by the AllCaps filter, so it counts as changed even if the user
                // never touched the field.
                final boolean postcodeChanged = !TextUtils.equals(user.postCode, postCodeEditText.getText().toString());
                user.postCode = postCodeEditText.getText().toString();
                user.email = emailEditText.getText().toString();

                // The user id goes in the call and the whole user object is sent as the body. The
                // callback branches on the HTTP status code: 200, 400 and 401 each have their own
                // path, and every other code falls through to the last branch.
                ApiUtils.getInstance().putAccount("Bearer " + user.token, user.id, user).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Response<User> response, Retrofit retrofit) {
                        progressDialog.dismiss();
                        int status = response.code();
                        if (status == 200) {
                            // The stored user is replaced with the server's response body, so any
                            // values the server normalised or added replace the local edits.
                            Utilities.getInstance().setUser(response.body());
                            // Without this call the result stays at the activity default, so the
                            // caller sees RESULT_OK only when the postcode text differs.
                            if (postcodeChanged) setResult(RESULT_OK);
                            finish();
                        } else if (status == 400) {
                            try {
                                // The error body is decoded with the same Retrofit instance's
                                // converter for ErrorResponse. If decoding throws, or the result
                                // is null and a field access fails, control goes to the catch
                                // below and only "Unexpected error" is shown.
                                Converter<ResponseBody, ErrorResponse> converter = retrofit.responseConverter(ErrorResponse.class, new Annotation[0]);
                                ErrorResponse errorResponse = converter.convert(response.errorBody());
                                // A non-empty general message takes precedence: when present, the
                                // per-field lists are not examined and no error buttons are shown.
                                if (!TextUtils.isEmpty(errorResponse.message)) {
                                    Toast.makeText(ProfileActivity.this, errorResponse.message, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (errorResponse.firstName != null && !errorResponse.firstName.isEmpty()) {
                                        // Each message is followed by ";\n", so ["Required", "Too
                                        // short"] becomes "Required;\nToo short;\n". The builder
                                        // is final so the click listener below can capture it and
                                        // show the text later.
                                        final StringBuilder stringBuilder = new StringBuilder();
                                        for (String error : errorResponse.firstName)
                                            stringBuilder.append(error).append(";\n");
                                        firstNameErrorImageButton.setVisibility(View.VISIBLE);
                                        // The listener is set again on every failed save, so a tap
                                        // always shows the messages from the latest response
                                        // rather than an older one.
                                        firstNameErrorImageButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(ProfileActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    // Same pattern as for the first name: join the messages, show
                                    // the button, and show the joined text in a toast when it is
                                    // tapped.
                                    if (errorResponse.lastName != null && !errorResponse.lastName.isEmpty()) {
                                        final StringBuilder stringBuilder = new StringBuilder();
                                        for (String error : errorResponse.lastName)
                                            stringBuilder.append(error).append(";\n");
                                        lastNameErrorImageButton.setVisibility(View.VISIBLE);
                                        lastNameErrorImageButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(ProfileActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    // Same join-and-show pattern for postcode errors.
                                    if (errorResponse.postCode != null && !errorResponse.postCode.isEmpty()) {
                                        final StringBuilder stringBuilder = new StringBuilder();
                                        for (String error : errorResponse.postCode)
                                            stringBuilder.append(error).append(";\n");
                                        postcodeErrorImageButton.setVisibility(View.VISIBLE);
                                        postcodeErrorImageButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(ProfileActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    // Same join-and-show pattern for email errors.
                                    if (errorResponse.email != null && !errorResponse.email.isEmpty()) {
                                        final StringBuilder stringBuilder = new StringBuilder();
                                        for (String error : errorResponse.email)
                                            stringBuilder.append(error).append(";\n");
                                        emailErrorImageButton.setVisibility(View.VISIBLE);
                                        emailErrorImageButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(ProfileActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    // This hint is shown whenever there is no general message,
                                    // even if none of the four lists held entries and no button
                                    // became visible.
                                    Toast.makeText(ProfileActivity.this, "Wrong data. Press exclamation point to know details.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(ProfileActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
                            }
                        } else if (status == 401) {
                            Toast.makeText(ProfileActivity.this, "You were logout", Toast.LENGTH_SHORT).show();
                            // The token is cleared before WelcomeActivity starts. NEW_TASK with
                            // CLEAR_TASK removes every activity in the back stack, so Back cannot
                            // return to screens that need the token.
                            Utilities.getInstance().clearToken();
                            Intent welcomeActivityIntent = new Intent(ProfileActivity.this, WelcomeActivity.class);
                            welcomeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(welcomeActivityIntent);
                            finish();
                        } else {
                            // Covers every status other than 200, 400 and 401, for example 403 or
                            // 500; the screen stays open with the user's edits in place.
                            Toast.makeText(ProfileActivity.this, "Server is not available at the moment, please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Reached when no response was received at all. The dialog must be
                        // dismissed here too, as on the response path, or it would stay on screen.
                        progressDialog.dismiss();
                        Toast.makeText(ProfileActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Showing the erase button only while the field is focused keeps a single erase button on
        // screen at a time.
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                firstNameEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lastNameEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        postCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                postcodeEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        firstNameEraseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field is cleared; the user object changes only when Save is pressed.
                firstNameEditText.setText("");
            }
        });

        lastNameEraseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastNameEditText.setText("");
            }
        });

        postcodeEraseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCodeEditText.setText("");
            }
        });

        emailEraseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is reported on every resume, not just on creation, so returning from the
        // password or terms screens records it again.
        GoogleAnalytics.getInstance().setScreen(GoogleAnalytics.Screens.PROFILE);
    }

    /**
     * The layout's toolbar becomes the support action bar, with an up arrow and the profile title.
     * The null check covers a theme that provides no action bar.
     */
    private void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.profile);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so the home and logout cases report the item as handled; only the default
        // case asks the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen without saving; unsaved edits are left in the fields only.
                finish();
                break;
            case R.id.action_logout:
                GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.PROFILE.name,
                        GoogleAnalytics.Actions.CLICK, "Logout");
                final Utilities utilities = Utilities.getInstance();
                // Read from the stored user so the logout request below can still authenticate.
                final String token = utilities.getUser().token;
                utilities.clearToken();
                Intent welcomeActivityIntent = new Intent(this, WelcomeActivity.class);
                welcomeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Same restart as on a 401: a new task with the old back stack cleared.
                startActivity(welcomeActivityIntent);
                finish();

                // The token was read before clearToken(), so the server ends that session. Both
                // outcomes are ignored because the activity has already finished.
                ApiUtils.getInstance().logout("Bearer " + token).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Response<Void> response, Retrofit retrofit) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // do nothing
                    }
                });
                break;
            default:
                // Items this screen does not handle are passed to the superclass, which decides
                // the returned value.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
