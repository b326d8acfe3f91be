/*
 * Common base for the app's screens. It shows an up arrow in the action bar unless a subclass opts
 * out, and routes that arrow to the back action. It also has helpers that open choice, message,
 * error and wait dialogs and toasts. It keeps one reference to the last non-wait dialog and one to
 * the wait dialog, so both can be dismissed when the activity is destroyed.
 */
package cz.eltelio.stopnito.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.dialog.ChoicesDialogFragment;
import cz.eltelio.stopnito.dialog.MessageDialogFragment;
import cz.eltelio.stopnito.dialog.WaitDialogFragment;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Must be set before super.onCreate runs, because the flag is read only there.
     */
    protected boolean hideBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the flag stays false, the result of getSupportActionBar is used directly, so such
        // subclasses need a theme that provides an action bar.
        if (!hideBackButton) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item is still passed on to the superclass after the back action.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds only the most recent choice or message dialog; opening another replaces the reference
     * without dismissing the earlier one.
     */
    DialogFragment dialogFragment;

    public void showYesNoDialog(String title, String message, int dialogId) {
        showChoicesDialog(title, message, getString(R.string.dialog_Yes),
                getString(R.string.dialog_No), dialogId);
    }

    public void showChoicesDialog(String title, String message,
                                  String positiveText, String negativeText, int dialogId) {
        dialogFragment = ChoicesDialogFragment
                .getInstance(title, message, positiveText, negativeText, dialogId);
        dialogFragment.show(getSupportFragmentManager(), "choice");
    }

    DialogFragment waitDialog;
    public void showWaitDialog(String text) {
        // Dismisses any previous wait dialog first, so at most one is tracked at a time.
        hideWaitDialog();
        waitDialog = WaitDialogFragment.getInstance(text);
        waitDialog.show(getSupportFragmentManager(), "wait");
    }

    /**
     * Same as showErrorDialog except that the last argument to MessageDialogFragment is true; the
     * message variants differ from these two only in the fragment tag.
     */
    public void showErrorDialogFinish(String title, String message) {
        dialogFragment = MessageDialogFragment
                .getInstance(title, message, getString(R.string.dialog_OK), true);
        dialogFragment.show(getSupportFragmentManager(), "error");
    }

    public void showErrorDialog(String title, String message) {
        dialogFragment = MessageDialogFragment.getInstance(title, message,
                getString(R.string.dialog_OK), false);
        dialogFragment.show(getSupportFragmentManager(), "error");
    }

    public void showMessageDialog(String title, String message) {
        dialogFragment = MessageDialogFragment.getInstance(title, message,
                getString(R.string.dialog_OK), false);
        dialogFragment.show(getSupportFragmentManager(), "message");
    }

    public void showMessageDialogFinish(String title, String message) {
        dialogFragment = MessageDialogFragment.getInstance(title, message,
                getString(R.string.dialog_OK), true);
        dialogFragment.show(getSupportFragmentManager(), "message");
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void hideDialogFragment() {
        if (dialogFragment != null) {
            try {
                // Failures of these two kinds are logged at debug level, and the reference is
                // cleared either way, so a later call does nothing.
                dialogFragment.dismiss();
            } catch (IllegalStateException ex) {
                Log.d(getClass().getSimpleName(), "hideDialogFragment", ex);
            } catch (NullPointerException ex) {
                Log.d(getClass().getSimpleName(), "hideDialogFragment", ex);
            }
            dialogFragment = null;
        }
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
            } catch (IllegalStateException ex) {
                Log.d(getClass().getSimpleName(), "hideWaitDialog", ex);
            } catch (NullPointerException ex) {
                Log.d(getClass().getSimpleName(), "hideWaitDialog", ex);
            }
            waitDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both tracked dialogs when the activity goes away.
        hideWaitDialog();
        hideDialogFragment();
    }

}
