/*
 * Checks that the terms screen loads its terms into a web view as HTML data, and that the terms
 * heading is present.
 */
package com.calrario.council.ui.activities;

import android.webkit.WebView;

import com.calrario.council.AppTest;
import com.calrario.council.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TermsActivityTest extends AppTest {

    @Test
    public void showsTheHtmlTerms() {
        TermsActivity terms = launch(TermsActivity.class);
        WebView webView = (WebView) terms.findViewById(R.id.web_view);
        // The content is passed as data with an HTML mime type, not loaded from a URL.
        assertEquals("text/html", shadowOf(webView).getLastLoadData().mimeType);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<h2>Terms of service</h2>"));
    }
}
