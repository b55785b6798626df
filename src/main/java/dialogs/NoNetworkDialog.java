/*
 * Shows a non-cancelable alert with the no-network message, a settings button and a dismiss
 * button. Each click looks up its listener at that moment through getListener. It then calls the
 * matching method, or does nothing when no listener is found.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvivik.tell.R;

/**
 * Tells that the network is gone; offers the Wi-Fi settings or a dismiss. The choice goes to the
 * fragment whose id was given.
 */
public class NoNetworkDialog extends DialogFragment {

    /**
     * onSettingsClicked answers the positive button, and onDismissClicked answers the negative
     * one.
     */
    public interface NoNetworkDialogListener {
        void onDismissClicked();

        void onSettingsClicked();
    }

    private static final String ARG_TARGET_FRAGMENT_ID = "ARG_TARGET_FRAGMENT_ID";

    /**
     * The target id goes into the arguments Bundle, so it is still there when the dialog is
     * recreated.
     */
    public static NoNetworkDialog newInstance(int targetFragmentId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TARGET_FRAGMENT_ID, targetFragmentId);
        NoNetworkDialog dialog = new NoNetworkDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.no_network_message)
                .setPositiveButton(R.string.no_network_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is looked up at click time, not stored, so a recreated
                        // target fragment or activity is the one told.
                        NoNetworkDialogListener listener = getListener();
                        if (listener != null) {
                            listener.onSettingsClicked();
                        }
                    }
                })
                .setNegativeButton(R.string.no_network_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NoNetworkDialogListener listener = getListener();
                        if (listener != null) {
                            listener.onDismissClicked();
                        }
                    }
                })
                .create();
    }

    /**
     * Looks up the fragment with the stored id in the parent fragment manager; if there is none,
     * it tries the host activity. It returns null unless the object found implements
     * NoNetworkDialogListener.
     */
    private NoNetworkDialogListener getListener() {
        Object target = getParentFragmentManager().findFragmentById(requireArguments().getInt(ARG_TARGET_FRAGMENT_ID));
        if (target == null) {
            target = getActivity();
        }
        return target instanceof NoNetworkDialogListener ? (NoNetworkDialogListener) target : null;
    }
}
