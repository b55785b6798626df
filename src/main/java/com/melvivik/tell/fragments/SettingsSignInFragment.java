/*
 * Sign-in gate for the settings area. The text in etTellId is compared with a fixed string when
 * the submit button is clicked or an editor action fires from the field. A match opens
 * SettingsActivity and finishes the host activity; a mismatch shows an ErrorDialog, and its OK
 * callback clears the field.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsActivity;

import dialogs.ErrorDialog;

public class SettingsSignInFragment extends AbstractFragment implements ErrorDialog.ErrorDialogListener {

    @BindView(R.id.etTellId)
    EditText etTellId;

    /**
     * Returns true for every action id and key event, consuming it, so any editor action submits.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            onSubmitClicked();
            return true;
        }
    };

    public static SettingsSignInFragment newInstance() {
        return new SettingsSignInFragment();
    }

    private void showErrorDialog() {
        // Shown through getFragmentManager() under ERROR_DIALOG_TAG, with this fragment's id
        // passed to the dialog.
        ErrorDialog
                .newInstance(R.string.error, R.string.signin_passcode_incorrect, "ERROR_DIALOG_TAG", getId())
                .show(getFragmentManager(), "ERROR_DIALOG_TAG");
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_signin;
    }

    @Override
    public void onOkButtonClick(String tag) {
        // Empties the field so another attempt starts from blank text.
        etTellId.setText(null);
    }

    // Opens the settings screen only when the entered passcode matches
    @OnClick({R.id.btnSubmit})
    void onSubmitClicked() {
        if ("200314".equals(etTellId.getText().toString())) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            // Finishing the host activity removes this screen, so going back from SettingsActivity
            // does not return to it.
            getActivity().finish();
        } else {
            showErrorDialog();
        }
    }

    @Override
    public void prepareView(View rootView, @Nullable Bundle savedInstanceState) {
        // Attached here because prepareView runs with etTellId already bound.
        etTellId.setOnEditorActionListener(onEditorActionListener);
        setBackVisible(false);
    }
}
