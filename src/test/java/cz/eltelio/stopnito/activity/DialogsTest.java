/*
 * Checks the dialog helpers MainActivity exposes: the texts and buttons of the message, choices
 * and wait dialogs, the finish flag, the toast, and that destroying the activity closes dialogs
 * still showing. Each check idles the main looper before reading ShadowDialog.getLatestDialog, so
 * pending work has run.
 */
package cz.eltelio.stopnito.activity;

import static cz.eltelio.stopnito.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Kept so the last test can drive the activity through pause, stop and destroy.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Idles the looper so the dialog is up, then asserts that it is showing and returns it.
     */
    private static AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idles after the click so any dismissal or finish the button triggers has run before the
     * asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogsCloseOrFinishOnOk() {
        activity.showErrorDialog("Title", "Message");
        AlertDialog dialog = shown();
        View window = dialog.getWindow().getDecorView();
        assertEquals("Title", text(window, R.id.alertTitle));
        assertEquals("Message", text(window, android.R.id.message));
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The error dialog's OK only closes it; the activity keeps running.
        assertFalse(activity.isFinishing());

        activity.showMessageDialogFinish("Done", "Bye");
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // With showMessageDialogFinish the OK button also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choicesDialogShowsBothButtons() {
        // showYesNoDialog labels the buttons Yes and No, and the negative one closes the dialog.
        activity.showYesNoDialog("Question", "Sure?", 7);
        AlertDialog dialog = shown();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        // showChoicesDialog takes its button texts from the caller.
        activity.showChoicesDialog("Pick", "Which?", "Left", "Right", 8);
        assertEquals("Right", shown().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void waitDialogToastAndDestroy() {
        activity.showWaitDialog("Loading");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The wait dialog is a ProgressDialog, so its text is read through the shadow.
        assertEquals("Loading", shadowOf((ProgressDialog) wait).getMessage().toString());
        activity.hideWaitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());

        activity.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        activity.showWaitDialog("Again");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        activity.showErrorDialog("Title", "Message");
        AlertDialog error = shown();
        // Destroying the activity must close both the wait dialog and the error dialog it still
        // shows.
        controller.pause().stop().destroy();
        assertFalse(again.isShowing());
        assertFalse(error.isShowing());
    }

}
