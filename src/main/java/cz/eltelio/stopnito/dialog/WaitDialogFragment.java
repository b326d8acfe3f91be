/*
 * Shows an indeterminate progress dialog with the text getInstance stores in the arguments.
 */
package cz.eltelio.stopnito.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress indicator with a text, which the user cannot cancel.
 */
public class WaitDialogFragment extends DialogFragment {

    public static WaitDialogFragment getInstance(String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        WaitDialogFragment fragment = new WaitDialogFragment();
        fragment.setArguments(args);
        // Set on the fragment, so back presses and outside touches leave it open; only code can
        // dismiss it, as MainActivity.hideWaitDialog does in DialogsTest.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString("text"));
        return dialog;
    }

}
