/*
 * Builds a non-cancelable alert dialog whose title and message come from its arguments Bundle, so
 * they survive the fragment being recreated. The static factories fill that Bundle and
 * onCreateDialog reads it back. The OK button calls notifyOk, which picks a listener at click time
 * and passes it the caller's tag.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evsara.mdt.logger.Logger;

/**
 * A dialog with one OK button. OK is reported to the fragment whose id was given, else to the
 * host activity, if it is an ErrorDialogListener.
 */
public class ErrorDialog extends DialogFragment {

    /**
     * Implemented by the activity or the target fragment; tag tells which dialog's OK button was
     * pressed.
     */
    public interface ErrorDialogListener {
        void onOkButtonClick(String tag);
    }

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TAG = "ARG_TAG";
    private static final String ARG_TARGET_FRAGMENT_ID = "ARG_TARGET_FRAGMENT_ID";

    /**
     * Here the message is given as a string resource; the presence of its key later makes
     * onCreateDialog use the resource instead of a string.
     */
    public static ErrorDialog newInstance(int titleRes, int messageRes, String tag, Integer targetFragmentId) {
        Bundle args = createArguments(titleRes, tag, targetFragmentId);
        args.putInt(ARG_MESSAGE_ID, messageRes);
        return create(args);
    }

    public static ErrorDialog newInstance(int titleRes, String message, String tag, Integer targetFragmentId) {
        Bundle args = createArguments(titleRes, tag, targetFragmentId);
        args.putString(ARG_MESSAGE, message);
        return create(args);
    }

    /**
     * The target id is stored only when it is not null, so containsKey in notifyOk can tell
     * whether a fragment was named.
     */
    private static Bundle createArguments(int titleRes, String tag, Integer targetFragmentId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_TAG, tag);
        if (targetFragmentId != null) {
            args.putInt(ARG_TARGET_FRAGMENT_ID, targetFragmentId);
        }
        return args;
    }

    private static ErrorDialog create(Bundle args) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A title of -1 is read as no title, so the dialog then shows none.
        int title = args.getInt(ARG_TITLE, -1);
        if (title != -1) {
            builder.setTitle(title);
        }
        if (args.containsKey(ARG_MESSAGE_ID)) {
            builder.setMessage(args.getInt(ARG_MESSAGE_ID));
        } else {
            builder.setMessage(args.getString(ARG_MESSAGE));
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyOk();
            }
        });
        // Back presses and outside taps do not close the dialog, so it is closed with OK rather
        // than by either of those.
        setCancelable(false);
        return builder.create();
    }

    private void notifyOk() {
        Bundle args = requireArguments();
        String tag = args.getString(ARG_TAG);
        Object listener = getActivity();
        // When a fragment id was given, only that fragment is asked. If no fragment has that id,
        // listener becomes null and the warning is logged; there is no fallback to the activity in
        // this case.
        if (args.containsKey(ARG_TARGET_FRAGMENT_ID)) {
            // The dialog is shown on the fragment manager that holds the target fragment.
            Fragment target = getParentFragmentManager().findFragmentById(args.getInt(ARG_TARGET_FRAGMENT_ID));
            listener = target;
        }
        if (listener instanceof ErrorDialogListener) {
            ((ErrorDialogListener) listener).onOkButtonClick(tag);
        } else {
            Logger.log(Logger.warn, "ErrorDialog {}: no listener for OK", tag);
        }
    }
}
