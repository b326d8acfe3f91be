/*
 * Shows a two-button alert whose title, message and button texts come from the argument Bundle
 * that getInstance fills. onCreateDialog reads them back through getArguments, so the fragment
 * must be made through getInstance, and the texts survive recreation because the framework keeps
 * the arguments.
 */
package cz.eltelio.stopnito.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A title, a message and two buttons with the given texts; either button closes the dialog. The
 * dialogId travels in the arguments with the rest.
 */
public class ChoicesDialogFragment extends DialogFragment {

    public static ChoicesDialogFragment getInstance(String title, String message, String positiveText,
                                                    String negativeText, int dialogId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveText", positiveText);
        args.putString("negativeText", negativeText);
        args.putInt("dialogId", dialogId);
        ChoicesDialogFragment fragment = new ChoicesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Both listeners are null, so either button only dismisses the dialog and the caller is
        // not told which one was pressed.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positiveText"), null)
                .setNegativeButton(args.getString("negativeText"), null)
                .create();
    }

}
