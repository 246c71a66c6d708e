/*
 * Drives the change-password screen through its three fields and save button. It checks the
 * success path, which shows a toast and closes the screen, and how server errors are marked on
 * each field. Each test signs up first, and the password "secret1" serves as that user's current
 * password.
 */
package com.calrario.council.ui.activities;

import android.widget.EditText;

import com.calrario.council.AppTest;
import com.calrario.council.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordActivityTest extends AppTest {

    /**
     * Fills all three fields, clears earlier toasts and taps save, then waits for a new toast.
     * Both success and failure end with a toast, so the wait works for either outcome.
     */
    private static void save(ChangePasswordActivity screen, String current, String password, String repeat) throws Exception {
        ((EditText) screen.findViewById(R.id.current_password_edit_text)).setText(current);
        ((EditText) screen.findViewById(R.id.new_password_edit_text)).setText(password);
        ((EditText) screen.findViewById(R.id.repeat_new_password_edit_text)).setText(repeat);
        // Without this reset, the toast from a previous save would satisfy the wait at once.
        ShadowToast.reset();
        screen.findViewById(R.id.save_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void newPasswordIsSavedAndTheScreenCloses() throws Exception {
        signUp("RS1 1AA");
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class);
        save(screen, "secret1", "secret2", "secret2");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorsAreMarkedOnTheirFields() throws Exception {
        signUp("RS1 1AA");
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class);
        // A wrong current password marks only the current-password field. The new-password marker
        // stays hidden even though the new pair is valid.
        save(screen, "wrong1", "secret2", "secret2");
        assertTrue(screen.findViewById(R.id.error_current_password_image_button).isShown());
        assertFalse(screen.findViewById(R.id.error_new_password_image_button).isShown());

        // With the right current password, a short, mismatched pair marks both new fields and
        // clears the earlier current-password marker. The screen stays open.
        save(screen, "secret1", "abc", "abd");
        assertEquals("Wrong data. Press exclamation point to know details.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.error_current_password_image_button).isShown());
        assertTrue(screen.findViewById(R.id.error_new_password_image_button).isShown());
        assertTrue(screen.findViewById(R.id.error_repeat_new_password_image_button).isShown());
        assertFalse(screen.isFinishing());
    }
}
