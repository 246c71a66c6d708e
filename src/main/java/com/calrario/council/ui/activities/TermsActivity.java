/*
 * Displays the full terms of service, held as an HTML string resource, in a WebView under a
 * toolbar whose up arrow closes the screen.
 */
package com.calrario.council.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.calrario.council.R;

public class TermsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_layout);
		actionBarSetup();

		final WebView webView = (WebView) findViewById(R.id.web_view);
		// The resource string is the page content itself, not a URL, and it is rendered as HTML in
		// UTF-8.
		webView.loadData(getResources().getString(R.string.terms_of_service_full),
				"text/html", "UTF-8");
	}

	private void actionBarSetup() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.terms_of_service);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
