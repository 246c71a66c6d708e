/*
 * Checks that a push message arriving while an app screen is in front shows an alert carrying the
 * message text. It also checks that the alert's positive button opens the details screen for the
 * notice id sent with the message.
 */
package com.calrario.council.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calrario.council.AppTest;
import com.calrario.council.gcm.PushListenerService;
import com.calrario.council.model.Notice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTest {

    @Test
    public void pushMessageShowsAlertAndViewOpensTheNotice() throws Exception {
        signUp("RS1 1AA");
        final TermsActivity front = launch(TermsActivity.class);
        // The text and the notice id travel as intent extras under the keys "message" and
        // "notizID".
        Intent message = new Intent(RuntimeEnvironment.getApplication(), PushListenerService.class)
                .putExtra("message", "Road closure on Mill Lane").putExtra("notizID", "n8");
        // The service is built and started directly with this intent, so no real push delivery
        // takes part.
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Road closure on Mill Lane", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The details screen is not started at once, so the test waits for it before reading the
        // started intent.
        waitUntil(() -> shadowOf(front).peekNextStartedActivity() != null);
        Intent details = shadowOf(front).getNextStartedActivity();
        assertEquals(NoticesDescriptionActivity.class.getName(), details.getComponent().getClassName());
        // The notice reaches the details screen as a serializable extra, and its id must be the
        // one sent in the push message.
        assertEquals("n8", ((Notice) details.getSerializableExtra("Notice")).id);
    }
}
