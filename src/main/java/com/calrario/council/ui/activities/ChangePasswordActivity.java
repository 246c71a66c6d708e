/*
 * Lets the signed-in user change their password. Three fields feed a ChangePasswordRequest, sent
 * with the stored user's bearer token and id. The reply either closes the screen, marks the
 * offending fields with error icons, or signs the user out. The error icons and per-field erase
 * buttons are found once in onCreate and captured by the listeners, so the save handler and every
 * later reply act on the same widgets.
 */
package com.calrario.council.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.ChangePasswordRequest;
import com.calrario.council.model.ChangePasswordResponse;
import com.calrario.council.model.User;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.Utilities;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;

public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        actionBarSetup();

        // Keeps the keyboard closed when the screen opens, until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final EditText currentPasswordEditText = (EditText) findViewById(R.id.current_password_edit_text);
        final EditText newPasswordEditText = (EditText) findViewById(R.id.new_password_edit_text);
        final EditText repeatNewPasswordEditText = (EditText) findViewById(R.id.repeat_new_password_edit_text);

        final View eraseCurrentPasswordImageButton = findViewById(R.id.erase_current_password_image_button);
        final View eraseNewPasswordImageButton = findViewById(R.id.erase_new_password_image_button);
        final View eraseRepeatNewPasswordImageButton = findViewById(R.id.erase_repeat_new_password_image_button);
        final View errorNewPasswordImageButton = findViewById(R.id.error_new_password_image_button);
        final View errorRepeatNewPasswordImageButton = findViewById(R.id.error_repeat_new_password_image_button);
        final View errorCurrentPasswordImageButton = findViewById(R.id.error_current_password_image_button);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each save first hides the keyboard and clears the error icons left by a previous
                // attempt, so only errors from this reply are shown.
                Utilities.hideSoftInput(ChangePasswordActivity.this);
                errorNewPasswordImageButton.setVisibility(View.GONE);
                errorRepeatNewPasswordImageButton.setVisibility(View.GONE);
                errorCurrentPasswordImageButton.setVisibility(View.GONE);
                // The progress dialog is dismissed in both callbacks. Making it cancelable lets
                // the user close it, but nothing here cancels the request, so the reply is still
                // handled.
                final ProgressDialog progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", "Please wait...", true);
                progressDialog.setCancelable(true);
                // The user from Utilities supplies both the token, sent as a Bearer authorization
                // value, and the id that addresses the request. The three texts are sent exactly
                // as typed, with no local checks.
                User user = Utilities.getInstance().getUser();
                ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(
                        currentPasswordEditText.getText().toString(),
                        newPasswordEditText.getText().toString(),
                        repeatNewPasswordEditText.getText().toString()
                );
                Call<ChangePasswordResponse> call = ApiUtils.getInstance().changePassword("Bearer " + user.token,
                        user.id,
                        changePasswordRequest);
                call.enqueue(new Callback<ChangePasswordResponse>() {
                    @Override
                    public void onResponse(Response<ChangePasswordResponse> response, Retrofit retrofit) {
                        progressDialog.dismiss();
                        int statusCode = response.code();
                        switch (statusCode) {
                            // Success shows the server's message and closes the screen, returning
                            // to whatever started it.
                            case 200:
                                ChangePasswordResponse successResponse = response.body();
                                Toast.makeText(ChangePasswordActivity.this, successResponse.message, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case 400:
                                // A 400 carries a structured body that Retrofit leaves in
                                // errorBody. The converter Retrofit uses for
                                // ChangePasswordResponse is reused to parse it, and any parse
                                // failure lands in the catch with a generic toast.
                                try {
                                    Converter<ResponseBody, ChangePasswordResponse> errorConverter =
                                            retrofit.responseConverter(ChangePasswordResponse.class, new Annotation[0]);
                                    ChangePasswordResponse errorResponse = errorConverter.convert(response.errorBody());
                                    // Error fields are checked in order: a general message wins,
                                    // then an old-password error. Only when both are empty are the
                                    // new and repeat lists shown. TextUtils.isEmpty treats null as
                                    // empty.
                                    if (!TextUtils.isEmpty(errorResponse.message)) {
                                        Toast.makeText(ChangePasswordActivity.this, errorResponse.message, Toast.LENGTH_SHORT).show();
                                    } else if (!TextUtils.isEmpty(errorResponse.oldPass)) {
                                        errorCurrentPasswordImageButton.setVisibility(View.VISIBLE);
                                        Toast.makeText(ChangePasswordActivity.this, errorResponse.oldPass, Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (errorResponse.newPass != null && !errorResponse.newPass.isEmpty()) {
                                            final StringBuilder stringBuilder = new StringBuilder();
                                            // Joins every message with a trailing separator, e.g.
                                            // ["too short", "needs a digit"] becomes "too
                                            // short;\nneeds a digit;\n". The joined text is shown
                                            // when the icon is tapped.
                                            for (String message : errorResponse.newPass) {
                                                stringBuilder.append(message).append(";\n");
                                            }
                                            errorNewPasswordImageButton.setVisibility(View.VISIBLE);
                                            // The click listener is replaced on each 400, so
                                            // tapping the icon shows only the latest messages.
                                            errorNewPasswordImageButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toast.makeText(ChangePasswordActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        if (errorResponse.repeatPass != null && !errorResponse.repeatPass.isEmpty()) {
                                            final StringBuilder stringBuilder = new StringBuilder();
                                            for (String message : errorResponse.repeatPass) {
                                                stringBuilder.append(message).append(";\n");
                                            }
                                            errorRepeatNewPasswordImageButton.setVisibility(View.VISIBLE);
                                            errorRepeatNewPasswordImageButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toast.makeText(ChangePasswordActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        // This toast appears in this branch even when both lists
                                        // are null or empty and no icon has been made visible.
                                        Toast.makeText(ChangePasswordActivity.this, "Wrong data. Press exclamation point to know details.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(ChangePasswordActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // A rejected token clears the saved token and restarts at
                            // WelcomeActivity. NEW_TASK together with CLEAR_TASK removes the
                            // existing activities, so Back cannot return to them. Status codes
                            // other than 200, 400 and 401 only dismiss the dialog.
                            case 401:
                                Toast.makeText(ChangePasswordActivity.this, "You were logout", Toast.LENGTH_SHORT).show();
                                Utilities.getInstance().clearToken();
                                Intent intent = new Intent(ChangePasswordActivity.this, WelcomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                return;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(ChangePasswordActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Each erase button is shown only while its own field holds focus.
        currentPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                eraseCurrentPasswordImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                eraseNewPasswordImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        repeatNewPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                eraseRepeatNewPasswordImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        eraseCurrentPasswordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPasswordEditText.setText("");
            }
        });
        eraseNewPasswordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordEditText.setText("");
            }
        });
        eraseRepeatNewPasswordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatNewPasswordEditText.setText("");
            }
        });
    }

    /**
     * Uses the layout's Toolbar as the action bar, with an Up arrow and the profile title. The
     * null check skips setup if no action bar is available.
     */
    private void actionBarSetup() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.profile);
        }
    }

    /**
     * Up (android.R.id.home) finishes this activity; all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
