/*
 * Runs sign-up from the welcome screen through the form, the phone-state permission asked on
 * create, the tutorial and the main list. It also checks how rejected fields are marked, explained
 * and cleared, and that the terms line opens the terms screen. The main-list helper here is
 * imported by the filter, main and profile tests.
 */
package com.calrario.council.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calrario.council.AppTest;
import com.calrario.council.R;
import com.calrario.council.utils.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {

    /**
     * The notice list is the view of main's first fragment.
     */
    static ListView noticesList(MainActivity main) {
        return (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /**
     * Fills every sign-up field with values the server accepts, except the email, which each test
     * passes in.
     */
    private static void fill(SignUpActivity signUp, String email) {
        ((EditText) signUp.findViewById(R.id.first_name_edit_text)).setText("Bob");
        ((EditText) signUp.findViewById(R.id.last_name_edit_text)).setText("Jones");
        ((EditText) signUp.findViewById(R.id.postcode_edit_text)).setText("rs1 1aa");
        ((EditText) signUp.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) signUp.findViewById(R.id.password_edit_text)).setText("secret1");
    }

    @Test
    public void signUpLeadsThroughTutorialToNotices() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        welcome.findViewById(R.id.sign_up_button).performClick();
        final SignUpActivity signUp = (SignUpActivity) launchNext(welcome);
        // The nanosecond stamp keeps the email unique between runs, since the server refuses an
        // email that is already registered.
        fill(signUp, "bob" + System.nanoTime() + "@mail.example");
        signUp.findViewById(R.id.create_account_button).performClick();
        // Create asks for phone state first. The test answers request code 2 as granted, and
        // sign-up then goes on to the server.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(signUp).getLastRequestedPermission().requestedPermissions[0]);
        signUp.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> signUp.isFinishing());
        // The postcode was typed in lower case and is stored in upper case.
        assertEquals("RS1 1AA", Utilities.getInstance().getUser().postCode);

        TutorialActivity tutorial = (TutorialActivity) launchNext(signUp);
        tutorial.findViewById(R.id.start_button).performClick();
        final MainActivity main = (MainActivity) launchNext(tutorial);
        // The tutorial's start button leads to main, whose first page holds 20 notices.
        waitUntil(() -> noticesList(main).getAdapter().getCount() == 20);
    }

    @Test
    public void rejectedFieldsGetErrorMarkers() throws Exception {
        // Granted up front, so create goes straight to the server without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final SignUpActivity signUp = launch(SignUpActivity.class);
        fill(signUp, "not-an-email");
        ((EditText) signUp.findViewById(R.id.password_edit_text)).setText("abc");
        signUp.findViewById(R.id.create_account_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong data. Press exclamation point to know details.", ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.findViewById(R.id.email_error_image_button).isShown());
        assertTrue(signUp.findViewById(R.id.password_error_image_button).isShown());
        assertTrue(!signUp.findViewById(R.id.first_name_error_image_button).isShown());
        // Tapping a marker shows that field's messages in a toast whose text ends with a semicolon
        // and a line break.
        signUp.findViewById(R.id.password_error_image_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(";\n"));

        EditText email = (EditText) signUp.findViewById(R.id.email_edit_text);
        // The erase button shows once the field has focus, and tapping it empties the field.
        email.requestFocus();
        assertTrue(signUp.findViewById(R.id.email_erase_image_button).isShown());
        signUp.findViewById(R.id.email_erase_image_button).performClick();
        assertEquals("", email.getText().toString());
        // The second line of the terms text opens the terms screen.
        signUp.findViewById(R.id.terms_text_view_second_line).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }
}
