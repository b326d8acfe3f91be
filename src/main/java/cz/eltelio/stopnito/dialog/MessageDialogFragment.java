/*
 * Shows a one-button alert built from the arguments getInstance stores, and can end the host
 * activity when the button is pressed. The finish flag is read at click time from the same Bundle,
 * so it still holds after recreation.
 */
package cz.eltelio.stopnito.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A title, a message and one button that closes the dialog and, with finish set, also finishes
 * the activity. The arguments keep all of it across recreation.
 */
public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment getInstance(String title, String message, String buttonText, boolean finish) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonText", buttonText);
        args.putBoolean("finish", finish);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener below can read the finish flag.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("buttonText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button dismisses the dialog in any case; finish also ends the
                        // activity, and the null check skips that when the fragment is no longer
                        // attached.
                        if (args.getBoolean("finish") && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .create();
    }

}
