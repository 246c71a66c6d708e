/*
 * Decides where the app starts from the stored user. With both a token and an id, it checks the
 * account on the server. A 200 refreshes the stored user and opens the main screen, any other code
 * clears the token and restarts at the welcome screen, and a network failure also goes to welcome.
 * Without credentials, the splash layout shows for three seconds before the welcome screen opens.
 */
package com.calrario.council.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.calrario.council.R;
import com.calrario.council.model.User;
import com.calrario.council.utils.ApiUtils;
import com.calrario.council.utils.Utilities;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SplashScreenActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final User user = Utilities.getInstance().getUser();
		// The user is dereferenced without a null check, so getUser must return an object even
		// when nobody is signed in.
		final String token = user.token;
		final String id = user.id;
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(id)) {
			ApiUtils.getInstance()
					.getAccount("Bearer " + token, id)
					.enqueue(new Callback<User>() {
						@Override
						public void onResponse(Response<User> response, Retrofit retrofit) {
							if (response.code() == 200) {
								Utilities.getInstance().setUser(response.body());
								startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
								finish();
							} else {
								Toast.makeText(SplashScreenActivity.this, "You were logout", Toast.LENGTH_SHORT).show();
								Utilities.getInstance().clearToken();
								final Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
								// NEW_TASK with CLEAR_TASK removes every activity in the task, so
								// back cannot reach a screen from the rejected session.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t) {
							Toast.makeText(SplashScreenActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(SplashScreenActivity.this, WelcomeActivity.class));
							finish();
						}
					});
		} else {
			// The layout is set only on this branch; while the account check runs, the activity
			// has no content view.
			setContentView(R.layout.splash_screen_layout);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(SplashScreenActivity.this, WelcomeActivity.class));
					finish();
				}
			}, 3000);
		}
	}
}
