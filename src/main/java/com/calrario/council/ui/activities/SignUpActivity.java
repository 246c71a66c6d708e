/*
 * Collects a new account's first name, last name, postcode, email and password and posts them as a
 * sign-up request together with a handset ID and the councilID string resource. A create-account
 * tap sets mIsCreating and hides every error icon. It then reaches executeSignUpRequest either
 * directly or, when no handset ID is stored yet, through the READ_PHONE_STATE permission prompt
 * and onRequestPermissionsResult. The response callback clears mIsCreating. On 201 it stores the
 * returned user and opens the tutorial, on 400 it turns per-field server errors into clickable
 * error icons, and on anything else it shows a toast.
 */
package com.calrario.council.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.ErrorResponse;
import com.calrario.council.model.SignUpRequest;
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

public class SignUpActivity extends AppCompatActivity {

	/**
	 * Request code that links the permission prompt raised by the create-account tap to its result
	 * in onRequestPermissionsResult.
	 */
	private static final int READ_PHONE_STATE_REQUEST_CODE = 2;

	/**
	 * Edit texts of input data
	 */
	private EditText mFirstNameEditText, mLastNameEditText, mPostCodeEditText, mEmailEditText, mPasswordEditText;

	/**
	 * Error button image around each edit text
	 */
	private ImageButton mFirstNameErrorImageButton, mLastNameErrorImageButton,
			mPostcodeErrorImageButton, mEmailErrorImageButton, mPasswordErrorImageButton;

	/**
	 * Guards the create-account button against a double click
	 */
	private boolean mIsCreating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_layout);
		actionBarSetup();

		findViewById(R.id.terms_text_view_second_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.SIGN_UP.name,
						GoogleAnalytics.Actions.CLICK, "Terms link");
				startActivity(new Intent(SignUpActivity.this, TermsActivity.class));
			}
		});

		mFirstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
		mLastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
		mPostCodeEditText = (EditText) findViewById(R.id.postcode_edit_text);
		mEmailEditText = (EditText) findViewById(R.id.email_edit_text);
		mPasswordEditText = (EditText) findViewById(R.id.password_edit_text);

		mFirstNameErrorImageButton = (ImageButton) findViewById(R.id.first_name_error_image_button);
		mLastNameErrorImageButton = (ImageButton) findViewById(R.id.last_name_error_image_button);
		mPostcodeErrorImageButton = (ImageButton) findViewById(R.id.postcode_error_image_button);
		mEmailErrorImageButton = (ImageButton) findViewById(R.id.email_error_image_button);
		mPasswordErrorImageButton = (ImageButton) findViewById(R.id.password_error_image_button);

		final ImageButton firstNameEraseImageButton = (ImageButton) findViewById(R.id.first_name_erase_image_button);
		final ImageButton lastNameEraseImageButton = (ImageButton) findViewById(R.id.last_name_erase_image_button);
		final ImageButton postcodeEraseImageButton = (ImageButton) findViewById(R.id.postcode_erase_image_button);
		final ImageButton emailEraseImageButton = (ImageButton) findViewById(R.id.email_erase_image_button);
		final ImageButton passwordEraseImageButton = (ImageButton) findViewById(R.id.password_erase_image_button);

		// AllCaps upper-cases postcode text as it is typed or pasted, so "ab1 2cd" is sent as "AB1
		// 2CD".
		mPostCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stays true until a response, a failure or a permission refusal clears
				// it, so repeated taps while a request or prompt is pending do nothing.
				if (!mIsCreating) {
					mIsCreating = true;
					GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.SIGN_UP.name,
							GoogleAnalytics.Actions.CLICK, "Create account");
					Utilities.hideSoftInput(SignUpActivity.this);

					// Icons left by an earlier 400 response are hidden before each attempt, so
					// only the errors from the current response show.
					mFirstNameErrorImageButton.setVisibility(View.INVISIBLE);
					mLastNameErrorImageButton.setVisibility(View.INVISIBLE);
					mPasswordErrorImageButton.setVisibility(View.INVISIBLE);
					mPostcodeErrorImageButton.setVisibility(View.INVISIBLE);
					mEmailErrorImageButton.setVisibility(View.INVISIBLE);

					// check for phone state permission in run-time
					if (TextUtils.isEmpty(Utilities.getInstance().getHandsetID())) {
						// The handset ID is fetched only when none is stored; if the permission is
						// missing, the flow stops here and resumes in onRequestPermissionsResult.
						if (ActivityCompat.checkSelfPermission(SignUpActivity.this,
								Manifest.permission.READ_PHONE_STATE) !=
								PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(SignUpActivity.this,
									new String[]{Manifest.permission.READ_PHONE_STATE},
									READ_PHONE_STATE_REQUEST_CODE);
						} else {
							// The ID is stored before the request is built because
							// executeSignUpRequest reads it back from Utilities rather than taking
							// a parameter.
							Utilities.getInstance().setHandsetID(getHandsetID());
							executeSignUpRequest();
						}
					} else {
						executeSignUpRequest();
					}
				}
			}
		});


		// show erase buttons only for the focused edit text
		mFirstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				firstNameEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});

		mLastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				lastNameEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});

		mPostCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				postcodeEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});

		mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emailEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});

		mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				passwordEraseImageButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});

		// Each erase button clears only the field it belongs to; the focus listeners above keep it
		// reachable only while that field is focused.
		firstNameEraseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirstNameEditText.setText("");
			}
		});

		lastNameEraseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLastNameEditText.setText("");
			}
		});

		postcodeEraseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPostCodeEditText.setText("");
			}
		});

		emailEraseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmailEditText.setText("");
			}
		});

		passwordEraseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPasswordEditText.setText("");
			}
		});
	}

	/**
	 * Only the READ_PHONE_STATE request is handled. A grant continues the sign-up the tap started,
	 * while a denial, or an empty result array from a cancelled prompt, clears mIsCreating so the
	 * button works again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (requestCode == READ_PHONE_STATE_REQUEST_CODE) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utilities.getInstance().setHandsetID(getHandsetID());
				executeSignUpRequest();
			} else {
				mIsCreating = false;
				Toast.makeText(this, "Can't register without permission", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the telephony device ID and falls back to the secure ANDROID_ID setting when that is
	 * null. Any exception, such as a missing permission, yields null, and the callers pass that
	 * result straight to setHandsetID.
	 */
	private String getHandsetID() {
		String deviceId = null;
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			deviceId = null;
		}
		return deviceId;
	}

	/**
	 * Shows an indeterminate progress dialog and sends the current text of all five fields with
	 * the stored handset ID. Callers set mIsCreating beforehand, and both callback paths clear it
	 * and dismiss the dialog.
	 */
	private void executeSignUpRequest() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
		final SignUpRequest signUpRequest = new SignUpRequest(
				mFirstNameEditText.getText().toString(), mLastNameEditText.getText().toString(),
				mPostCodeEditText.getText().toString(), mEmailEditText.getText().toString(),
				mPasswordEditText.getText().toString(), Utilities.getInstance().getHandsetID(),
				getString(R.string.councilID));

		ApiUtils.getInstance().signUp(signUpRequest)
				.enqueue(new Callback<User>() {
					@Override
					public void onResponse(Response<User> response, Retrofit retrofit) {
						mIsCreating = false;
						progressDialog.dismiss();
						// Only 201 counts as success; any other 2xx, for example 200, falls
						// through to the server-unavailable toast.
						final int responseCode = response.code();
						if (responseCode == 201) {
							final User user = response.body();
							// The user is saved before the tutorial opens, and finish keeps back
							// navigation from returning to this form.
							Utilities.getInstance().setUser(user);
							startActivity(new Intent(SignUpActivity.this, TutorialActivity.class));
							finish();
						} else if (responseCode == 400) {
							try {
								// A 400 body is not parsed into the typed response, so the error
								// body is converted with Retrofit's registered converter for
								// ErrorResponse.
								final Converter<ResponseBody, ErrorResponse> errorConverter =
										retrofit.responseConverter(ErrorResponse.class, new Annotation[0]);
								final ErrorResponse errorResponse = errorConverter.convert(response.errorBody());
								// A general message takes priority: when it is present, no field
								// icon is shown.
								if (!TextUtils.isEmpty(errorResponse.message)) {
									Toast.makeText(SignUpActivity.this, errorResponse.message, Toast.LENGTH_SHORT).show();
								} else {
									// Each field's message list is joined into one text, with
									// ";\n" after every entry, so ["Too short", "Required"]
									// becomes "Too short;\nRequired;\n", and clicking the icon
									// beside that field shows it. The four blocks below do the
									// same for their own fields.
									if (errorResponse.firstName != null && !errorResponse.firstName.isEmpty()) {
										final StringBuilder errorMessage = new StringBuilder();
										for (String message : errorResponse.firstName) {
											errorMessage.append(message).append(";\n");
										}
										mFirstNameErrorImageButton.setVisibility(View.VISIBLE);
										mFirstNameErrorImageButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Toast.makeText(SignUpActivity.this, errorMessage.toString(),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
									if (errorResponse.lastName != null && !errorResponse.lastName.isEmpty()) {
										final StringBuilder errorMessage = new StringBuilder();
										for (String message : errorResponse.lastName) {
											errorMessage.append(message).append(";\n");
										}
										mLastNameErrorImageButton.setVisibility(View.VISIBLE);
										mLastNameErrorImageButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Toast.makeText(SignUpActivity.this, errorMessage.toString(),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
									if (errorResponse.postCode != null && !errorResponse.postCode.isEmpty()) {
										final StringBuilder errorMessage = new StringBuilder();
										for (String message : errorResponse.postCode) {
											errorMessage.append(message).append(";\n");
										}
										mPostcodeErrorImageButton.setVisibility(View.VISIBLE);
										mPostcodeErrorImageButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Toast.makeText(SignUpActivity.this, errorMessage.toString(),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
									if (errorResponse.email != null && !errorResponse.email.isEmpty()) {
										final StringBuilder errorMessage = new StringBuilder();
										for (String message : errorResponse.email) {
											errorMessage.append(message).append(";\n");
										}
										mEmailErrorImageButton.setVisibility(View.VISIBLE);
										mEmailErrorImageButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Toast.makeText(SignUpActivity.this, errorMessage.toString(),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
									if (errorResponse.password != null && !errorResponse.password.isEmpty()) {
										final StringBuilder errorMessage = new StringBuilder();
										for (String message : errorResponse.password) {
											errorMessage.append(message).append(";\n");
										}
										mPasswordErrorImageButton.setVisibility(View.VISIBLE);
										mPasswordErrorImageButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Toast.makeText(SignUpActivity.this, errorMessage.toString(),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
									// This hint appears whenever no general message came back,
									// even if every field list was null or empty and no icon
									// became visible.
									Toast.makeText(SignUpActivity.this,
											"Wrong data. Press exclamation point to know details.",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
								// Any exception while converting or reading the error body ends
								// here, and only a generic toast is shown.
								Toast.makeText(SignUpActivity.this, "Unexpected error", Toast.LENGTH_SHORT).show();
							}
						} else {
							// Every other status code, such as 401 or 5xx, gets this message.
							Toast.makeText(SignUpActivity.this, "Server is not available at the moment, " +
									"please try again later", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						mIsCreating = false;
						progressDialog.dismiss();
						Toast.makeText(SignUpActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen is reported on every resume, including a return from the terms page.
		GoogleAnalytics.getInstance().setScreen(GoogleAnalytics.Screens.SIGN_UP);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		GoogleAnalytics.getInstance().trackEvent(GoogleAnalytics.Screens.SIGN_UP.name,
				GoogleAnalytics.Actions.CLICK, "Back pressed");
	}

	/**
	 * Installs the layout's toolbar as the action bar with an up arrow, which
	 * onOptionsItemSelected handles by finishing.
	 */
	private void actionBarSetup() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.sign_up);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow just finishes, returning to whichever screen started this one.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
