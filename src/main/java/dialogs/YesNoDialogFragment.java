/*
 * Shows a non-cancelable Yes/No alert built from resource ids in its arguments Bundle. Each button
 * looks up its listener through getListener when clicked and calls onYesButtonClick or
 * onNoButtonClick. If no listener is found, the click only closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A question with Yes and No buttons. The answer goes to the fragment whose id was given, else to
 * the host activity, if it is a YesNoDialogListener.
 */
public class YesNoDialogFragment extends DialogFragment {

    public interface YesNoDialogListener {
        void onYesButtonClick();

        void onNoButtonClick();
    }

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TARGET_FRAGMENT_ID = "ARG_TARGET_FRAGMENT_ID";

    /**
     * Title, message and target id are all required here; they are kept in the arguments Bundle,
     * so a recreated dialog reads the same values.
     */
    public static YesNoDialogFragment newInstance(int titleRes, int messageRes, int targetFragmentId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        args.putInt(ARG_TARGET_FRAGMENT_ID, targetFragmentId);
        YesNoDialogFragment dialog = new YesNoDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Passing -1 as titleRes leaves the dialog without a title.
        int title = args.getInt(ARG_TITLE, -1);
        if (title != -1) {
            builder.setTitle(title);
        }
        // Unlike the title, the message has no sentinel value and is always set from a resource
        // id.
        builder.setMessage(args.getInt(ARG_MESSAGE));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YesNoDialogListener listener = getListener();
                if (listener != null) {
                    listener.onYesButtonClick();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YesNoDialogListener listener = getListener();
                if (listener != null) {
                    listener.onNoButtonClick();
                }
            }
        });
        // Back presses and outside taps do not close the dialog, so the user has to answer with
        // Yes or No.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Tries the fragment with the stored id first, then the host activity. It returns null when
     * the object found is not a YesNoDialogListener, and the click is then dropped.
     */
    private YesNoDialogListener getListener() {
        Object target = getParentFragmentManager().findFragmentById(requireArguments().getInt(ARG_TARGET_FRAGMENT_ID));
        if (target == null) {
            target = getActivity();
        }
        return target instanceof YesNoDialogListener ? (YesNoDialogListener) target : null;
    }
}
