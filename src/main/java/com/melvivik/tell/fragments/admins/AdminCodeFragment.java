/*
 * Passcode gate for the admin flow. The submit button or any editor action on the field runs
 * onSubmitClicked, which compares the typed text with a fixed code. A mismatch shows an
 * ErrorDialog, and its OK callback clears the field. A match hides the soft keyboard and asks
 * parent for the next fragment.
 */
package com.melvivik.tell.fragments.admins;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;

import dialogs.ErrorDialog;

public class AdminCodeFragment extends AdminBaseFragment implements ErrorDialog.ErrorDialogListener {

  public static final String TAG = AdminCodeFragment.class.getSimpleName() + "TAG";

  @BindView(R.id.etAdminPasscode) protected EditText etAdminPasscode;
  @BindView(R.id.btnSubmit) protected Button btnSubmit;

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_code;
  }

  /**
   * Returns true for every actionId, so any editor action, such as Enter or Done, submits and is
   * marked as handled.
   */
  private TextView.OnEditorActionListener onEditorActionListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          onSubmitClicked();
          return true;
        }
      };

  @OnClick(R.id.btnSubmit)
  protected void onSubmitClicked() {
    // equals is called on the literal, so an empty field just fails the comparison and shows the
    // error dialog.
    if (!"200314".equals(etAdminPasscode.getText().toString())) {
      showErrorDialog();
    } else {
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
      // keyboardControllerContainer is inherited and may be null, so its keyboard is hidden only
      // when a container is attached.
      if (keyboardControllerContainer != null) {
        keyboardControllerContainer.hideKeyboard();
      }
      parent.loadNextFragment();
    }
  }

  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    super.prepareView(view, savedInstanceState);
    etAdminPasscode.setOnEditorActionListener(onEditorActionListener);
  }

  public static AdminCodeFragment newInstance() {
    return new AdminCodeFragment();
  }

  private void showErrorDialog() {
    ErrorDialog.newInstance(R.string.error, R.string.signin_passcode_incorrect, "ErrorDialogTag",
        getId()).show(getFragmentManager(), "ErrorDialogTag");
  }

  @Override
  public void onOkButtonClick(String errorCode) {
    etAdminPasscode.setText(null);
  }
}
