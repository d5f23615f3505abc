/*
 * Checks that exit shows a dialog and returns true, and that pressing its negative button closes
 * the dialog without finishing the Activity.
 */
package com.lannoria.ydjd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitShowsDialogAndCancelKeepsRunning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ThirdPartySdk.getInstance().exit(activity, true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so the dismissal queued by the click has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
